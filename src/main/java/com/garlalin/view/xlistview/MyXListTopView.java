/*
 * Replaces the height spec from the parent with an AT_MOST spec of a very large size, so the list
 * measures tall enough for every row instead of being limited to the parent's height.
 */
package com.garlalin.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView that shows all its rows inside a MyScrollTopView, which hands its touches and
 * computeScroll to this list so the list's pull gestures work while nested. Its listener is
 * XListView's IXListViewListener.
 */
public class MyXListTopView extends XListView {

	public MyXListTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
		// fit in the remaining bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
