/*
 * Feeds each MotionEvent first to a platform ScaleGestureDetector, whose callback passes finite
 * scale factors and the pinch focus to the listener. It then tracks the average position of all
 * fingers down. Movement of that average is reported as onDrag once it has travelled at least the
 * touch slop. A VelocityTracker kept from DOWN until UP or CANCEL turns a quick release after a
 * drag into onFling. With a null listener the state is still tracked.
 */
package com.garlalin.view.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector for one or more fingers: pinches become onScale, moves of the fingers' centre
 * (past the touch slop) become onDrag, and a fast release after a drag becomes onFling.
 */
public class ScaleDragDetector implements GestureDetector {

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;

	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private float mLastTouchX;
	private float mLastTouchY;
	private boolean mIsDragging;

	public ScaleDragDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// Returning false makes ScaleGestureDetector keep accumulating from the last
				// handled event, so a bad factor is skipped rather than applied.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				if (mListener != null) {
					mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		// 手指的中心点，抬起的那根手指不算
		final int action = ev.getActionMasked();
		// On POINTER_UP the lifting finger is still in the event, so its index is left out of the
		// centre.
		final int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float sumX = 0;
		float sumY = 0;
		int count = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skipIndex) {
				sumX += ev.getX(i);
				sumY += ev.getY(i);
				count++;
			}
		}
		// Fingers at (100, 200) and (300, 400) give a centre of (200, 300). The single-pointer
		// fallback is used only when no finger was counted.
		final float x = count > 0 ? sumX / count : ev.getX();
		final float y = count > 0 ? sumY / count : ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = x;
			mLastTouchY = y;
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Adding or lifting a finger makes the centre jump; resetting the last point keeps
			// that jump from being reported as a drag.
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final float dx = x - mLastTouchX;
			final float dy = y - mLastTouchY;
			if (!mIsDragging) {
				// The slop is a straight-line distance: dx 6 and dy 8 give 10 px.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				if (mListener != null) {
					mListener.onDrag(dx, dy);
				}
				// The last point advances only while dragging, so before the slop is crossed the
				// distance keeps growing from the earlier point.
				mLastTouchX = x;
				mLastTouchY = y;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// A units value of 1000 gives velocities in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				final float vX = mVelocityTracker.getXVelocity();
				final float vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
					// The velocities are passed negated, matching PhotoView's fling coordinates,
					// where x grows as the image moves left.
					mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// UP falls through to here, so the tracker is recycled exactly once per gesture on
			// either ending.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mIsDragging = false;
			break;
		}
		// Always returns true, so the caller keeps receiving the whole gesture.
		return true;
	}
}
