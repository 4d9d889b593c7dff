/*
 * Draws a two-state switch and flips it on tap. performClick is the only path that both toggles
 * isSwitchOn and calls the listener, while updateSwitchState changes the same field without
 * telling it. Both call invalidate, so onDraw repaints from isSwitchOn. onMeasure asks for a 50×30
 * dp size, which the parent's measure spec can override.
 */
package com.garlalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb (on: green, thumb on the right; off:
 * grey, thumb on the left). A tap flips it and tells the OnSwitchListener; updateSwitchState
 * sets the state from code without telling the listener. setCanSwitch(false) makes taps do
 * nothing.
 */
public class MySlipSwitch extends View {

	private static final int COLOR_ON = Color.rgb(76, 217, 100);
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);

	private boolean isSwitchOn = false;
	private boolean canSwitch = true;
	private OnSwitchListener onSwitchListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Making the view clickable is what routes taps to performClick, where the toggle happens.
		setClickable(true);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	/**
	 * 设置开关状态，不通知监听
	 */
	public void updateSwitchState(boolean switchOn) {
		isSwitchOn = switchOn;
		invalidate();
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	public void setCanSwitch(boolean canSwitch) {
		this.canSwitch = canSwitch;
	}

	@Override
	public boolean performClick() {
		// super.performClick runs any attached OnClickListener before the flip below, so that
		// listener still sees the old state.
		super.performClick();
		if (canSwitch) {
			isSwitchOn = !isSwitchOn;
			invalidate();
			if (onSwitchListener != null) {
				onSwitchListener.onSwitched(isSwitchOn, this);
			}
		}
		// Returns true even when canSwitch is false, so a blocked tap still counts as handled.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50 dp wish unless the spec is EXACTLY or AT_MOST a smaller size;
		// at density 2 the wish is 100 px.
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// A radius of half the inner height makes both ends of the track full semicircles.
		float radius = h / 2;
		// 底
		mPaint.setColor(isSwitchOn ? COLOR_ON : COLOR_OFF);
		mRect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// 滑块
		float inset = h / 15;
		// The thumb is inset by h/15 from the track edge: at h = 60 px the inset is 4 and the
		// thumb radius is 26.
		float thumbRadius = radius - inset;
		// The thumb centre sits one track radius in from the chosen end, so it lines up with that
		// rounded cap.
		float cx = isSwitchOn ? left + w - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
	}

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn, MySlipSwitch slipSwitch);
	}
}
