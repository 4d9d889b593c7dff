/*
 * Holds JSON proxies in a static concurrent map under string keys, each wrapped in a SoftReference
 * so the garbage collector may clear it under memory pressure. getJson returns null both for an
 * absent key and for a cleared reference, so callers must handle null.
 */
package com.garlalin.cache;

import com.garlalin.tool.JSONObjectProxy;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class JsonCache {
	private static ConcurrentHashMap<String, SoftReference<JSONObjectProxy>> jsonCache = new ConcurrentHashMap<String, SoftReference<JSONObjectProxy>>();

	public static void clearAllJson() {
		jsonCache.clear();
	}

	public static boolean containsKey(String key) {
		return jsonCache.containsKey(key);
	}
	
	public static JSONObjectProxy getJson(String key) {
		JSONObjectProxy json = null;
		// containsKey stays true after the reference is cleared, so such a key keeps returning
		// null until clearAllJson runs.
		if (jsonCache != null && jsonCache.containsKey(key)) {
			SoftReference<JSONObjectProxy> softJson = jsonCache
					.get(key);
			json = softJson.get();
		}
		return json;
	}

	public static void putJson(String key, JSONObjectProxy json) {
		if (jsonCache != null) {
			// The first value stored for a key stays. Later puts for that key are ignored, even
			// when the stored reference has been cleared.
			if (!jsonCache.containsKey(key)) {
				SoftReference<JSONObjectProxy> softJson = new SoftReference<JSONObjectProxy>(
						json);
				jsonCache.put(key, softJson);
			}
		} else {
			jsonCache = new ConcurrentHashMap<String, SoftReference<JSONObjectProxy>>();
			SoftReference<JSONObjectProxy> softJson = new SoftReference<JSONObjectProxy>(
					json);
			jsonCache.put(key, softJson);
		}
	}
}
