/*
 * Acts as the view's OnTouchListener and passes every event to a platform GestureDetector that
 * reports back to this same object. onDown claims the gesture. onFling accepts only flings that
 * are mostly horizontal and at least 50 dp long, then picks left() or right() by the sign of the
 * horizontal travel; that method's return value becomes the fling's result.
 */
package com.garlalin.view.mygesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a horizontal fling on its view into left() (finger moved to the left)
 * or right() (finger moved to the right). Subclasses override those two.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/** 水平滑动的最小距离(dp) */
	private static final int MIN_DISTANCE_DP = 50;

	private final GestureDetector gestureDetector;
	private final float minDistance;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
		// 50 dp in pixels: at density 3 this is 150 px.
		minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// 接下按下事件，才能收到之后的滑动
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// GestureDetector may pass a null first event when it did not see the down event.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// With a 150 px minimum, dx −120 is too short, and dx −200 with dy 250 is rejected as more
		// vertical than horizontal.
		if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		return dx < 0 ? left() : right();
	}

	/**
	 * 向左滑
	 */
	public boolean left() {
		return false;
	}

	/**
	 * 向右滑
	 */
	public boolean right() {
		return false;
	}
}
