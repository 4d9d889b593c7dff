/*
 * Decodes and reshapes bitmaps. calculateInSampleSize picks a power-of-two shrink factor from a
 * bounds-only decode, and decodeSampled applies it to files; getSmallBitmap and getImageThumbnail
 * build on decodeSampled. getResizedImage does its own sampling on the longer side, then exact
 * scaling, EXIF rotation and optional corner rounding. FileService.safeDecodeStream uses
 * calculateInSampleSize as well.
 */
package com.garlalin.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具：缩放解码、缩略图、转字节
 */
public class ImageUtil {

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight
	 * (1 when the image is already small or the request is not positive).
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0 || width <= 0 || height <= 0) {
			return inSampleSize;
		}
		// Doubles while both halved sides still reach the request, e.g. 3000x2000 asked for
		// 480x800: 2 gives 1500x1000, large enough; 4 gives 750x500, too short in height, so the
		// result is 2.
		while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Decodes the file scaled down by a power of two while it stays at least width x height.
	 * Null when the file is missing or can't be decoded.
	 */
	private static Bitmap decodeSampled(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The bounds pass leaves outWidth or outHeight not positive when the file is missing
			// or not an image, so no pixel decode is tried.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 压缩显示用的小图：the file decoded down to about 480x800. Null when it can't be read.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return decodeSampled(filePath, 480, 800);
	}

	/**
	 * 缩略图：the image at imagePath cut to width x height around its centre (ThumbnailUtils).
	 * Null when it can't be read.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = decodeSampled(imagePath, width, height);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// OPTIONS_RECYCLE_INPUT recycles the decoded bitmap once a new thumbnail bitmap is made,
		// so only the returned bitmap may be used.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Bitmap 转 JPEG 字节（质量 85）
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	/**
	 * A picture scaled so that its longer side is at most requestSize px (never enlarged). It is
	 * read from the file at path, or from data when path is null. With autoRotate the picture is
	 * turned upright as the file's EXIF orientation says. With roundPx > 0 its corners are
	 * rounded with that radius in px. Null when neither source can be decoded.
	 */
	public static Bitmap getResizedImage(String path, byte[] data, int requestSize, boolean autoRotate,
			int roundPx) {
		Bitmap bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// path takes priority over data, and only a path can supply the EXIF rotation read
			// below.
			if (path != null) {
				BitmapFactory.decodeFile(path, options);
			} else if (data != null) {
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} else {
				return null;
			}
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int longer = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			// Samples by powers of two on the longer side only, e.g. 3000x2000 with requestSize
			// 1000: 2 leaves 1500, still at least 1000, while 4 would leave 750, so the decode is
			// 1500x1000.
			while (requestSize > 0 && longer / (sample * 2) >= requestSize) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			bitmap = path != null ? BitmapFactory.decodeFile(path, options)
					: BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Exact scaling finishes what sampling left, e.g. the 1500x1000 decode scales by 1000/1500
		// to about 1000x667. A requestSize of 0 or less skips this step.
		if (requestSize > 0 && longer > requestSize) {
			float scale = (float) requestSize / longer;
			matrix.postScale(scale, scale);
		}
		if (autoRotate && path != null) {
			int degree = readPictureDegree(path);
			if (degree != 0) {
				// The rotation comes after the scale, and createBitmap sizes the output to the
				// rotated bounds, so width and height swap for 90 and 270.
				matrix.postRotate(degree);
			}
		}
		// An identity matrix means nothing changes, so no copy is made.
		if (!matrix.isIdentity()) {
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			// createBitmap can hand back the same object, and recycling that would destroy the
			// result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		if (roundPx > 0) {
			bitmap = toRoundCorner(bitmap, roundPx);
		}
		return bitmap;
	}

	/**
	 * The rotation (0, 90, 180 or 270) that the file's EXIF orientation asks for.
	 */
	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal and gives 0; mirrored orientations give 0 as well.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static Bitmap toRoundCorner(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded shape is painted first on a transparent canvas. SRC_IN then keeps the
		// picture's pixels only where that shape was drawn, which leaves the corners transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
