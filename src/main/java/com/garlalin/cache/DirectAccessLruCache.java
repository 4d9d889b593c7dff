/*
 * Keeps strings in one shared LruCache keyed by Integer, built lazily on the first put, get or
 * remove. All three go through cacheIsNull, which sizes a new cache with getCache_size. clearCache
 * drops the instance so the next access builds a fresh one.
 */
package com.garlalin.cache;

import android.support.v4.util.LruCache;

public class DirectAccessLruCache {
	public static final String YES = "YES";
	
	public static final int refreshMain = 0x001;
	public static final int refreshSubActivity = 0x002;
	public static final int refreshEditFoodHome = 0x003;
	public static final int refreshDiyMealList = 0x004;
	public static final int refreshExchangeHistory = 0x005;
	public static final int refreshDietaryRecommendations = 0x006;
	public static final int refreshDietPlan = 0x007;
	
	private static LruCache<Integer, String> mJsonCache = null;
	
	private static int cache_size = 0;
	private static int cache_default_size = 1024;
	
	/**
	 * 设置缓存中一个字符串
	 * @param key
	 * @param val
	 */
	public static void putJsonLruCache(Integer key, String val) {
		cacheIsNull().put(key, val);
	}
	
	/**
	 * 获取缓存中的字符串
	 * @param key
	 * @return
	 */
	public static String getJsonLruCache(Integer key) {
		return cacheIsNull().get(key);
	}
	
	/**
	 * 删除缓存中的某条记录
	 * @param key
	 */
	public static void removeJsonLruCache(Integer key) {
		cacheIsNull().remove(key);
	}

	/**
	 * 清空所用的缓存
	 */
	public static void clearCache() {
		if (mJsonCache != null) {
			if (mJsonCache.size() > 0) {
				mJsonCache.evictAll();
			}
			mJsonCache = null;
		}
	}
	
	/**
	 * 如果为空则创建一个缓存对象
	 * @return
	 */
	private static LruCache<Integer, String> cacheIsNull() {
		if (mJsonCache == null) {
			// The capacity is fixed here, so a later setCache_size only takes effect after
			// clearCache has dropped this instance.
			mJsonCache = new LruCache<Integer, String>(getCache_size());
		}
		return mJsonCache;
	}

	public static int getCache_size() {
		// Zero or negative sizes fall back to 1024, and since sizeOf is not overridden LruCache
		// counts each entry as one unit, so that means 1024 strings.
		if (cache_size <= 0) {
			return cache_default_size;
		} else {
			return cache_size;
		}
	}

	/**
	 * 设置缓存的大小
	 * @param size
	 */
	public static void setCache_size(int size) {
		cache_size = size;
	}
}
