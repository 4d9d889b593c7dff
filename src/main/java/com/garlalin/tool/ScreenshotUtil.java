/*
 * Renders a laid-out view group, including content scrolled out of sight, into a new bitmap.
 */
package com.garlalin.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

/**
 * 截图
 */
public class ScreenshotUtil {

	/**
	 * Draws the whole content of the view group on a white bitmap: its width, and the summed
	 * heights of its children (for a ScrollView the full scrolled content, not just the visible
	 * part) or its own height when that is larger. Null when the view has not been laid out yet
	 * (zero size) or the bitmap can't be made.
	 */
	public static Bitmap getViewBitmap(ViewGroup view) {
		if (view == null) {
			return null;
		}
		int width = view.getWidth();
		int height = 0;
		for (int i = 0; i < view.getChildCount(); i++) {
			height += view.getChildAt(i).getHeight();
		}
		// Children are summed as if stacked, e.g. children of 800 and 600 px in a 1000 px view
		// give 1400; the view's own height wins when the children are shorter.
		height = Math.max(height, view.getHeight());
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		// RGB_565 has no alpha, so the area the view leaves transparent is filled white first.
		canvas.drawColor(Color.WHITE);
		// Called directly, draw() does not apply the view's own scroll offset, so the content
		// is drawn from its top whatever the current scroll position.
		view.draw(canvas);
		return bitmap;
	}
}
