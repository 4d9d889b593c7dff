/*
 * Contract for gesture detectors that consume MotionEvents, report whether scaling is under way,
 * and notify an OnGestureListener.
 */
package com.garlalin.view.gesture;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent event);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
