/*
 * Passes touches and scroll-animation steps on to a TouchListener, which owns the list's pull
 * behaviour; the ScrollView's own handling still runs after each forward.
 */
package com.garlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView holding a pull-to-refresh list. While it is scrolled to the top it hands its touch
 * events to its TouchListener (which passes them to the list, so the list's header can be pulled),
 * and it hands on every computeScroll.
 */
public class MyScrollTopView extends ScrollView {

	private TouchListener touchListener;

	public MyScrollTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// At scrollY 0 the list's header is in view; elsewhere touches only scroll this view.
		if (touchListener != null && getScrollY() == 0) {
			// The listener's return value is ignored, and the event still reaches super.
			touchListener.onListTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (touchListener != null) {
			touchListener.computeScroll();
		}
		super.computeScroll();
	}

	public interface TouchListener {
		public boolean onListTouchEvent(MotionEvent event);

		public void computeScroll();
	}
}
