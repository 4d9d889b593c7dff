/*
 * Callbacks for recognised gestures: drag offsets, a scale factor about a focus point, and a
 * fling's start point and velocities.
 */
package com.garlalin.view.gesture;

public interface OnGestureListener {

	public void onDrag(float dx, float dy);
	public void onScale(float scaleFactor, float focusX, float focusY);
	public void onFling(float startX, float startY, float velocityX, float velocityY);
	
}
