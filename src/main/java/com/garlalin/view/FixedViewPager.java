/*
 * Wraps both touch entry points of ViewPager so that a failing event is swallowed instead of
 * crashing the app.
 */
package com.garlalin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable images: multi-touch gestures can make ViewPager throw
 * IllegalArgumentException (pointerIndex out of range); such an event is dropped instead.
 */
public class FixedViewPager extends ViewPager {

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// false reports the event as not handled; the next event is tried normally.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the event with the child, e.g. the zoomable image.
			return false;
		}
	}
}
