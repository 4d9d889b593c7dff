/*
 * Clips the ImageView's normal drawing to a rounded rectangle covering the whole view. The 8 dp
 * corner radius is converted to pixels on every draw, and the path and rect fields are reused from
 * frame to frame.
 */
package com.garlalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image with rounded corners.
 */
public class SelectableRoundedImageView extends ImageView {

	/** 圆角半径(dp) */
	private static final float CORNER_RADIUS_DP = 8f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// The clip is saved and restored around the image drawing so it does not stay on the
		// canvas after this view has drawn.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
