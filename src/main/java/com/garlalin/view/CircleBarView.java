/*
 * Custom view for the step ring. setProgress stores the target and the value now shown, and hands
 * the shared BarAnimation to the View. While that animation runs, applyTransformation moves
 * shownProgress from fromProgress towards progress and asks for a redraw, and onDraw paints from
 * shownProgress alone. setMax and the text setters only store a value and redraw.
 */
package com.garlalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garlalin.R;

/**
 * Step ring: a grey circle with a progress arc from the top, clockwise, for progress / max, the
 * progress number in the middle, a line of text above it (updateUpText) and one below it
 * (setDownText). setProgress sets the arc's animation (getAnimation() returns it); the arc grows
 * from where it was to the new progress while the animation runs (startCustomAnimation restarts
 * it).
 */
public class CircleBarView extends View {

	private static final int COLOR_BACKGROUND = Color.rgb(230, 230, 230);
	private static final int COLOR_PROGRESS = Color.rgb(92, 189, 253);
	private static final int COLOR_TEXT = Color.rgb(98, 98, 98);

	private int max = 100;
	private int progress = 0;
	/** 当前画出的进度（动画中逐渐接近progress） */
	private float shownProgress = 0;
	/**
	 * Start value of the current animation run, set in setProgress.
	 */
	private float fromProgress = 0;

	private String upText;
	private String downText = "";

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final BarAnimation anim;

	public CircleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		upText = context.getString(R.string.circle_bar_up_text);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mTextPaint.setColor(COLOR_TEXT);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		anim = new BarAnimation();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * 设置进度，time为弧线动画的秒数
	 */
	public void setProgress(int progress, int time) {
		// Taking the shown value rather than the old target keeps the arc from jumping when a new
		// value arrives mid-animation.
		this.fromProgress = shownProgress;
		this.progress = progress;
		// Seconds to milliseconds, e.g. time 2 gives 2000 ms; time 0 gives a zero-length run.
		anim.setDuration(time * 1000L);
		setAnimation(anim);
		invalidate();
	}

	public void startCustomAnimation() {
		// startAnimation restarts anim, so the arc grows again from fromProgress to progress.
		startAnimation(anim);
	}

	public void updateUpText(String upText) {
		this.upText = upText;
		invalidate();
	}

	public void setDownText(String downText) {
		this.downText = downText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// All sizes follow the shorter side, e.g. a 300 px side gives a 20 px stroke, a 130 px
		// radius and a 60 px number.
		float stroke = size / 15;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2 - stroke;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		mBarPaint.setStrokeWidth(stroke);
		mBarPaint.setColor(COLOR_BACKGROUND);
		canvas.drawArc(mOval, 0, 360, false, mBarPaint);
		if (max > 0 && shownProgress > 0) {
			// Progress above max is capped at a full ring; e.g. 5000 of 10000 sweeps 180 degrees
			// from the top (-90).
			float sweep = 360f * Math.min(shownProgress, max) / max;
			mBarPaint.setColor(COLOR_PROGRESS);
			canvas.drawArc(mOval, -90, sweep, false, mBarPaint);
		}

		mTextPaint.setTextSize(size / 5);
		canvas.drawText(String.valueOf(Math.round(shownProgress)), cx, cy + size / 15, mTextPaint);
		mTextPaint.setTextSize(size / 13);
		if (upText != null) {
			canvas.drawText(upText, cx, cy - size / 5, mTextPaint);
		}
		if (downText != null) {
			canvas.drawText(downText, cx, cy + size / 4, mTextPaint);
		}
	}

	/**
	 * 弧线从fromProgress长到progress
	 */
	private class BarAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Linear between the two values, e.g. from 2000 to 6000 at interpolatedTime 0.5 gives
			// 4000.
			shownProgress = fromProgress + (progress - fromProgress) * interpolatedTime;
			postInvalidate();
		}
	}
}
