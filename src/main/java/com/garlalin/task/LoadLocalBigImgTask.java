/*
 * Loads a large local image into a PhotoView through AsyncTask. The progress bar is updated on the
 * main thread before and after the work, and decoding runs in doInBackground. The decoded bitmap
 * is cached and displayed in onPostExecute.
 */
package com.garlalin.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.garlalin.R;
import com.garlalin.cache.ImageCache;
import com.garlalin.view.photoview.PhotoView;

import java.io.File;

/**
 * Decodes a local image file off the main thread, scaled down by a power of two while it stays at
 * least width x height, shows it in the PhotoView and caches it in ImageCache under the file's
 * path. A file that can't be decoded shows no_img. The progress bar (may be null) is shown while
 * the task runs and hidden when it ends.
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

	private Context context;
	private String path;
	private PhotoView photoView;
	private ProgressBar pb;
	private int width;
	private int height;

	public LoadLocalBigImgTask(Context context, String path, PhotoView photoView,
			ProgressBar pb, int width, int height) {
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.pb = pb;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A missing path or a directory skips decoding and ends in no_img.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			if (width > 0 && height > 0) {
				// For a 4000x3000 file and a 1000x750 target, the sample goes 1, 2, 4; at 8,
				// 4000/8 = 500 < 1000 stops it, so the decode is about 1000x750. Zero or negative
				// targets keep 1.
				while (options.outWidth / (sample * 2) >= width
						&& options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			// The cache key is the file path, the same string used to decode.
			ImageCache.putBitmap(path, bitmap);
			photoView.setImageBitmap(bitmap);
		} else {
			photoView.setImageResource(R.drawable.no_img);
		}
	}
}
