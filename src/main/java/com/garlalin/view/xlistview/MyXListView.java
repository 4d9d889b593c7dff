/*
 * Makes an XListView measure to the full height of all its rows, so an enclosing scroll view does
 * the scrolling instead of the list.
 */
package com.garlalin.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView that shows all its rows, for use inside a ScrollView (e.g. a PullToRefreshScrollView):
 * it measures itself as high as its content. Its listener is XListView's IXListViewListener.
 */
public class MyXListView extends XListView {

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a size far above any real height lets ListView add up every row rather than
		// stop at the parent's height. Shifting by 2 keeps the value inside a MeasureSpec's 30
		// size bits, clear of the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
