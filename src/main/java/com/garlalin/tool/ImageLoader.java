/*
 * Wraps Glide for ImageViews. A blank URL shows the default resource directly, with no request.
 * Otherwise a request is built step by step, adding placeholder and error image, a fixed decode
 * size and a listener only when each is given, and then bound to the view.
 */
package com.garlalin.tool;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads an image URL into an ImageView through Glide, showing defaultResId while it loads and
 * when it fails (0 means no default).
 */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * listener may be null; it hears Glide's result.
	 */
	public void displayImage(ImageView imageView, String url,
			RequestListener<String, GlideDrawable> listener, int defaultResId) {
		displayImage(imageView, 0, 0, url, listener, defaultResId);
	}

	/**
	 * As above, with the image decoded at width x height px (0 for the view's own size).
	 */
	public void displayImage(ImageView imageView, int width, int height, String url,
			RequestListener<String, GlideDrawable> listener, int defaultResId) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.trim().length() == 0) {
			// Only a positive id is used as a resource; with 0 the view keeps whatever image it
			// has.
			if (defaultResId > 0) {
				imageView.setImageResource(defaultResId);
			}
			return;
		}
		// dontAnimate: the custom round image views draw a plain drawable, not a cross-fade
		DrawableRequestBuilder<String> request = Glide.with(context).load(url).dontAnimate();
		if (defaultResId > 0) {
			request = request.placeholder(defaultResId).error(defaultResId);
		}
		// Both sides must be positive; if only one is, the override is skipped and Glide sizes the
		// image to the view.
		if (width > 0 && height > 0) {
			request = request.override(width, height);
		}
		if (listener != null) {
			request = request.listener(listener);
		}
		// into(imageView) replaces any earlier Glide request on that view.
		request.into(imageView);
	}
}
