/*
 * Static cache shared by the whole process; callers put decoded bitmaps under their address and
 * read them back later.
 */
package com.garlalin.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 内存中的图片缓存，以图片的地址（网址或本地路径）为键，按位图占用的字节数淘汰最久未用的图片。
 */
public class ImageCache {
	// 最多占用可用内存的八分之一
	private static final int MAX_SIZE = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);

	private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(MAX_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// The size is measured in bytes so it matches MAX_SIZE: a 100×100 bitmap with 400 row
			// bytes costs 40,000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * 没有地址或没有图片时不缓存。
	 */
	public static void putBitmap(String key, Bitmap bitmap) {
		// LruCache throws an exception on a null key or value, so these are dropped here instead.
		if (key == null || bitmap == null) {
			return;
		}
		bitmapCache.put(key, bitmap);
	}

	/**
	 * 未缓存的图片返回 null。
	 */
	public static Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		return bitmapCache.get(key);
	}
}
