/*
 * A ViewGroup that sizes every child to its own measured size and stacks the children top to
 * bottom. It shows one page by scrolling itself to 0 or to position1Y, the first child's height.
 * onInterceptTouchEvent takes a gesture only when the current page cannot scroll further in the
 * pulled direction. onTouchEvent then scrolls this view with the finger, clamped between the
 * pages, and on release snaps to one page by the PAGE_CHANGE_RATIO rule. currPosition is reapplied
 * on every layout.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages stacked vertically, each as high as this view (the two children of the layout).
 * Pulling up at the bottom of the first page moves to the second page; pulling down at the top of
 * the second page moves back. Each page change is told to the OnPageChangedListener.
 */
public class PullUpToLoadMore extends ViewGroup {

	/** 松手时拉过这个比例的高度就翻页 */
	private static final float PAGE_CHANGE_RATIO = 0.2f;

	private OnPageChangedListener onPageChangedListener;
	/** 0：第一页，1：第二页 */
	private int currPosition = 0;
	/**
	 * The scroll offset at which the second page fills the view; recomputed in onLayout.
	 */
	private int position1Y = 0;

	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mIsDragging;

	public PullUpToLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPageChangedListener listener) {
		onPageChangedListener = listener;
	}

	/**
	 * 回到第一页顶部
	 */
	public void scrollToTop() {
		if (getChildCount() > 0) {
			// Also resets the first child's own scroll, so page one shows from its top.
			getChildAt(0).scrollTo(0, 0);
		}
		scrollTo(0, 0);
		if (currPosition != 0) {
			currPosition = 0;
			if (onPageChangedListener != null) {
				onPageChangedListener.onSelectPageOne();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly this view's size, so each one is a full page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childTop = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, childTop, r - l, childTop + child.getMeasuredHeight());
			childTop += child.getMeasuredHeight();
		}
		// 0 when there are no children.
		position1Y = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
		// Reapplying the scroll after each layout keeps the current page in view after a size
		// change.
		scrollTo(0, currPosition == 0 ? 0 : position1Y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With fewer than two children there is no second page, so touches stay with the children.
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// On page one, a finger that moved up more than the slop while the first child cannot
			// scroll further down takes the gesture.
			if (currPosition == 0 && dy < -mTouchSlop && !getChildAt(0).canScrollVertically(1)) {
				// 第一页已到底，继续上拉
				mIsDragging = true;
			} else if (currPosition == 1 && dy > mTouchSlop && !getChildAt(1).canScrollVertically(-1)) {
				// 第二页已到顶，继续下拉
				mIsDragging = true;
			}
			// Tracks the latest y so onTouchEvent's first delta starts from here rather than from
			// the down point.
			mLastY = ev.getY();
			break;
		// UP, CANCEL and pointer events all land here and end the intercept.
		default:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The finger delta becomes a scroll delta: moving the finger up 30 px adds 30 to
			// scrollY.
			int scrollY = getScrollY() + (int) (mLastY - ev.getY());
			// Clamped to the range 0 to position1Y, so the view never scrolls past either page.
			scrollTo(0, Math.max(0, Math.min(position1Y, scrollY)));
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			// With a height of 1000 the threshold is 200. From page one, a release at scrollY 250
			// moves to page two and one at 150 springs back. From page two with position1Y 1000, a
			// release below 800 returns to page one.
			int threshold = (int) (getHeight() * PAGE_CHANGE_RATIO);
			int newPosition = currPosition;
			if (currPosition == 0 && getScrollY() > threshold) {
				newPosition = 1;
			} else if (currPosition == 1 && getScrollY() < position1Y - threshold) {
				newPosition = 0;
			}
			// The snap is immediate, with no animation.
			scrollTo(0, newPosition == 0 ? 0 : position1Y);
			if (newPosition != currPosition) {
				currPosition = newPosition;
				if (onPageChangedListener != null) {
					if (currPosition == 0) {
						onPageChangedListener.onSelectPageOne();
					} else {
						onPageChangedListener.onSelectPageTwo();
					}
				}
			}
			return true;
		}
		// Reached only for actions not handled above, such as pointer events.
		return super.onTouchEvent(ev);
	}

	public interface OnPageChangedListener {
		public void onSelectPageOne();

		public void onSelectPageTwo();
	}
}
