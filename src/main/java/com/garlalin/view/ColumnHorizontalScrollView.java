/*
 * Scrollable tab row that keeps two edge shade images in step with the scroll position. setParam
 * must be called first; until then updateShade does nothing. Every scroll and every layout
 * recomputes both shades from the content width, the visible width and scrollX.
 */
package com.garlalin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Horizontal column (tab) bar. setParam gives it the screen width, the row of columns and the left and right shade
 * images; the left shade shows while the row is scrolled away from its start, the right one while
 * columns are hidden past the right edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private int mScreenWidth = 0;
	private View ll_content;
	private ImageView leftImage;
	private ImageView rightImage;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int mScreenWidth, View content, ImageView leftImage,
			ImageView rightImage) {
		this.mScreenWidth = mScreenWidth;
		ll_content = content;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade();
	}

	private void updateShade() {
		if (ll_content == null || leftImage == null
				|| rightImage == null) {
			return;
		}
		// Before the first layout getWidth() is 0, so the screen width passed to setParam is used
		// instead.
		int width = getWidth() > 0 ? getWidth() : mScreenWidth;
		if (ll_content.getWidth() <= width) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		leftImage.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
		// E.g. content of 1200 px in a 720 px bar scrolled to 480: the left shade shows, and the
		// right one is hidden because 1200 is not more than 480 + 720.
		rightImage.setVisibility(ll_content.getWidth() > getScrollX() + width ? View.VISIBLE : View.GONE);
	}
}
