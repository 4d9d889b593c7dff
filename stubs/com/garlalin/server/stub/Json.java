// Stand-in for the app's backend server (test and start use only): JSON helpers on Gson's tree.
package com.garlalin.server.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Small helpers for building and reading Gson trees.
 */
public final class Json {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private Json() {
	}

	/** An object from key/value pairs: obj("a", 1, "b", "x"). Values go through toTree. */
	public static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.add(String.valueOf(keyValues[i]), tree(keyValues[i + 1]));
		}
		return o;
	}

	/** Any value as a tree: trees stay, null becomes JsonNull, the rest goes through Gson. */
	public static JsonElement tree(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		return GSON.toJsonTree(value);
	}

	public static JsonElement parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return JsonNull.INSTANCE;
		}
		return JsonParser.parseString(text);
	}

	public static String text(JsonElement e) {
		return GSON.toJson(e == null ? JsonNull.INSTANCE : e);
	}

	/** A deep copy, so handlers can change what they send without touching the stored data. */
	public static JsonObject copy(JsonObject o) {
		return o == null ? null : o.deepCopy();
	}

	/** The member as a string (numbers and booleans as text), or null when absent or null. */
	public static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
			return null;
		}
		JsonElement e = o.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The member as an int, or def when absent, null or not a number. */
	public static int integer(JsonObject o, String key, int def) {
		String s = str(o, key);
		if (s == null) {
			return def;
		}
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long lng(JsonObject o, String key, long def) {
		String s = str(o, key);
		if (s == null) {
			return def;
		}
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static JsonObject object(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
	}

	public static JsonArray array(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : null;
	}

	/** The first element of array whose key equals value (compared as text), or null. */
	public static JsonObject find(JsonArray array, String key, Object value) {
		if (array == null || value == null) {
			return null;
		}
		String wanted = String.valueOf(value);
		for (JsonElement e : array) {
			if (e.isJsonObject()) {
				JsonObject o = e.getAsJsonObject();
				String v = str(o, key);
				if (v != null && (v.equals(wanted) || numberEquals(v, wanted))) {
					return o;
				}
			}
		}
		return null;
	}

	private static boolean numberEquals(String a, String b) {
		try {
			return Double.parseDouble(a) == Double.parseDouble(b);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
