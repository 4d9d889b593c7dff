package com.garlalin.cache;

import com.garlalin.tool.JSONObjectProxy;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class JsonCache {
	private static ConcurrentHashMap<String, SoftReference<JSONObjectProxy>> jsonCache = new ConcurrentHashMap<String, SoftReference<JSONObjectProxy>>();

	public static void clearAllJson() {
		jsonCache.clear();
	}

	public static boolean containsKey(String filePath) {
		return jsonCache.containsKey(filePath);
	}
	
	public static JSONObjectProxy getJson(String filePath) {
		JSONObjectProxy image = null;
		if (jsonCache != null && jsonCache.containsKey(filePath)) {
			SoftReference<JSONObjectProxy> soft_bitmap = jsonCache
					.get(filePath);
			// A cleared soft reference returns null, so null means a miss even when the key is
			// present.
			image = (JSONObjectProxy) soft_bitmap.get();
		}
		return image;
	}

	public static void putJson(String filePath, JSONObjectProxy json) {
		if (jsonCache != null) {
			// The first value stored for a path stays. Later puts for that path are ignored, even
			// when the stored reference has been cleared.
			if (!jsonCache.containsKey(filePath)) {
				SoftReference<JSONObjectProxy> softBitmap = new SoftReference<JSONObjectProxy>(
						json);
				jsonCache.put(filePath, softBitmap);
			}
		} else {
			jsonCache = new ConcurrentHashMap<String, SoftReference<JSONObjectProxy>>();
			SoftReference<JSONObjectProxy> softBitmap = new SoftReference<JSONObjectProxy>(
					json);
			jsonCache.put(filePath, softBitmap);
		}
	}
}
