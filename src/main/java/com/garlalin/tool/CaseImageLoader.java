/*
 * Shows a case image in an ImageView at full, middle or thumb size, using ImageCache first and
 * otherwise starting a LoadCaseImageTask. The static sDownloadingSet is shared by all instances
 * and marks paths with a load in progress. Each task's onEnd removes its path again.
 */
package com.garlalin.tool;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.cache.ImageCache;
import com.garlalin.task.LoadCaseImageTask;

import java.util.concurrent.ConcurrentHashMap;

public class CaseImageLoader {
	private BaseActivity context;
	private CaseImgInfo img;
	private LoadCaseImageTask case_img_task;
	private ImageView image = null;
	private ProgressDialog pd;
	/**
	 * Path-to-same-path map. ConcurrentHashMap.contains checks values rather than keys, which
	 * works here only because key and value are always equal.
	 */
	private static ConcurrentHashMap<String, String> sDownloadingSet = new ConcurrentHashMap<String, String>();

	/**
	 * Leaves every field null, so the display methods cannot be used on an instance built this
	 * way.
	 */
	public CaseImageLoader() {

	}

	public CaseImageLoader(BaseActivity context, ImageView image, CaseImgInfo img) {
		this.context = context;
		this.img = img;
		this.image = image;
		this.case_img_task = new LoadCaseImageTask(context, image, img) {
			@Override
			public void onEnd(String filepath) {
				sDownloadingSet.remove(filepath);
			}
		};

	}

	public CaseImageLoader(BaseActivity context, ImageView image, CaseImgInfo img, ProgressDialog pd) {
		this.context = context;
		this.img = img;
		this.image = image;
		this.pd = pd;
		this.case_img_task = new LoadCaseImageTask(context, image, img, pd) {
			@Override
			public void onEnd(String filepath) {
				sDownloadingSet.remove(filepath);
			}
		};
	}

	public void showCaseImage(String type) {
		if (img != null) {
			if ("full".equals(type)) {
				Bitmap bitmap = ImageCache.getBitmap(img.getLocal_file());
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
					return;
				}
				// Only the full size skips a second load while one is running; middle and thumb
				// requests always start the task.
				if (sDownloadingSet.contains(img.getLocal_file())) {
					return;
				}
				sDownloadingSet.put(img.getLocal_file(), img.getLocal_file());
			} else if ("middle".equals(type)) {
				Bitmap bitmap = ImageCache.getBitmap(img.getLocal_middle());
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
					return;
				}
				sDownloadingSet.put(img.getLocal_middle(), img.getLocal_middle());
			} else {
				Bitmap bitmap = ImageCache.getBitmap(img.getLocal_thumb());
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
					return;
				}
				sDownloadingSet.put(img.getLocal_thumb(), img.getLocal_thumb());
			}
			// The path is marked before the task starts, and the task's onEnd clears it.
			case_img_task.executes(type);
		} else {
			image.setImageResource(R.drawable.no_img);
		}
	}

	/**
	 * Returns the best bitmap available right now, in the order full, middle, thumb, then the
	 * no_img placeholder. A full load is started if none is in progress, so a later call can
	 * return the full image.
	 */
	public Bitmap showBigCaseImage() {
		Bitmap bitmap = null;
		if (img != null) {
			bitmap = ImageCache.getBitmap(img.getLocal_file());
			if (bitmap == null) {
				if (sDownloadingSet.contains(img.getLocal_file())) {
					bitmap = ImageCache.getBitmap(img.getLocal_middle());
					if (bitmap == null) {
						bitmap = ImageCache.getBitmap(img.getLocal_thumb());
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
						}
					}
				} else {
					sDownloadingSet.put(img.getLocal_file(), img.getLocal_file());
					case_img_task.executes("full");

					bitmap = ImageCache.getBitmap(img.getLocal_middle());
					if (bitmap == null) {
						bitmap = ImageCache.getBitmap(img.getLocal_thumb());
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
						}
					}
				}
			}
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_img);
		}
		return bitmap;
	}

	public void stop() {
		// Only a task that has not finished is cancelled, with interruption allowed.
		if (case_img_task != null && case_img_task.getStatus() != AsyncTask.Status.FINISHED) {
			case_img_task.cancel(true);
		}
	}
}
