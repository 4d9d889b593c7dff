/*
 * Supplies drawables for img tags when HTML is turned into text: each image gets a placeholder
 * drawable at once, and Glide fills it in later from its callback, after which the view holding
 * the text is refreshed.
 */
package com.garlalin.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Html.ImageGetter that fetches an image URL with Glide. getDrawable returns a BitmapDrawable at
 * once; its getBitmap() is null until the picture has arrived, then gives the picture. The
 * container (may be null) is redrawn when it arrives; a TextView container is laid out again.
 */
public class URLImageParser implements Html.ImageGetter {

	private View container;
	private Context context;

	public URLImageParser(View container, Context context) {
		this.container = container;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A new drawable per call, so each image in the HTML gets its own holder; a blank source
		// gets one that stays empty.
		final URLDrawable urlDrawable = new URLDrawable(context);
		if (source == null || source.trim().length() == 0) {
			return urlDrawable;
		}
		Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				urlDrawable.setBitmap(resource);
				// Bounds start empty, so the image takes no room until this point; it is then
				// shown at its pixel size.
				urlDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
				if (container instanceof TextView) {
					TextView textView = (TextView) container;
					// Setting the same text again makes the TextView lay out anew with the new
					// bounds, which invalidate alone would not do.
					textView.setText(textView.getText());
				} else if (container != null) {
					container.invalidate();
				}
			}
		});
		return urlDrawable;
	}

	/**
	 * A BitmapDrawable that starts without a picture; setBitmap (public in the platform classes
	 * this app builds against, not in the public SDK stubs) gives it the fetched one.
	 */
	private static class URLDrawable extends BitmapDrawable {

		URLDrawable(Context context) {
			super(context.getResources(), (Bitmap) null);
		}
	}
}
