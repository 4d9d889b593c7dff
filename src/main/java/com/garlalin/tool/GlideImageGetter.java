/*
 * Html.fromHtml calls getDrawable once for each <img> while building spans, so each call must
 * return at once. It returns a UrlDrawable with zero bounds and starts a Glide load. The load's
 * callback puts the bitmap and its size into that same object, then sets the TextView's text again
 * so the spans are measured anew.
 */
package com.garlalin.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Html.ImageGetter for a TextView: each <img> gets an empty drawable at once, and Glide fills it
 * when the picture arrives. The picture keeps its size, shrunk to the TextView's width when it is
 * wider, and the text is laid out again.
 */
public class GlideImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;

	public GlideImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		// A blank source skips Glide; its span keeps an empty, zero-sized drawable.
		if (source == null || source.trim().length() == 0) {
			return urlDrawable;
		}
		Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				int width = resource.getWidth();
				int height = resource.getHeight();
				// Before the TextView is laid out getWidth is 0, so maxWidth is not positive and
				// the picture keeps its full size.
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					// Height shrinks by the same ratio, and the long cast keeps height × maxWidth
					// from overflowing int, e.g. 1200x800 fitted to 600 px gives 800 × 600 / 1200
					// = 400.
					height = (int) ((long) height * maxWidth / width);
					width = maxWidth;
				}
				urlDrawable.drawable = new BitmapDrawable(textView.getResources(), resource);
				urlDrawable.drawable.setBounds(0, 0, width, height);
				// Both bounds are set: the span sizes itself from the outer drawable's bounds, and
				// the inner drawable does the drawing.
				urlDrawable.setBounds(0, 0, width, height);
				// setting the same text again lays the spans out with the new bounds
				textView.setText(textView.getText());
			}
		});
		return urlDrawable;
	}

	/**
	 * Draws the loaded picture, or nothing before it arrives.
	 */
	private static class UrlDrawable extends Drawable {

		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			if (drawable != null) {
				drawable.setBounds(bounds);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			if (drawable != null) {
				drawable.setAlpha(alpha);
			}
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			if (drawable != null) {
				drawable.setColorFilter(colorFilter);
			}
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because the wrapper draws nothing before the picture
			// arrives, and the picture may have transparency.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
