/*
 * Object copy that reads values leniently: every *OrNull getter goes through value(), which folds
 * a missing key and JSON null into Java null, then converts by the value's runtime type. Nested
 * objects and arrays are wrapped, so the lenient getters stay available all the way down.
 */
package com.garlalin.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSONObject 加上 *OrNull 取值：键不存在、值为 JSON null 或类型不符时返回 null，不抛异常。
 * 嵌套的对象和数组以 JSONObjectProxy、JSONArrayPoxy 返回。
 */
public class JSONObjectProxy extends JSONObject {

	public JSONObjectProxy() {
		super();
	}

	/**
	 * 复制 json 的各个键（浅复制）；json 为 null 时得到空对象。
	 */
	public JSONObjectProxy(JSONObject json) {
		super();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					put(key, json.opt(key));
				} catch (JSONException e) {
					// 来自合法 JSONObject 的键值不会出错
				}
			}
		}
	}

	/**
	 * Shared first step of every getter, so an absent key and an explicit null look the same to
	 * callers.
	 */
	private Object value(String name) {
		Object value = opt(name);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	public String getStringOrNull(String name) {
		Object value = value(name);
		// Any other value becomes its text, e.g. the number 12 gives "12" and a nested object
		// gives its JSON text.
		return value == null ? null : String.valueOf(value);
	}

	public Integer getIntOrNull(String name) {
		Object value = value(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Strings are parsed as decimals and cut towards zero, e.g. "12.7" gives 12; text
				// that does not parse falls through to null.
				return (int) Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	public Long getLongOrNull(String name) {
		Object value = value(name);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return (long) Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	public Double getDoubleOrNull(String name) {
		Object value = value(name);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	public Boolean getBooleanOrNull(String name) {
		Object value = value(name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			// Only the words true and false, in any case, are taken; a number such as 1 gives
			// null.
			if ("true".equalsIgnoreCase((String) value)) {
				return true;
			} else if ("false".equalsIgnoreCase((String) value)) {
				return false;
			}
		}
		return null;
	}

	public JSONObjectProxy getJSONObjectOrNull(String name) {
		Object value = value(name);
		if (value instanceof JSONObjectProxy) {
			return (JSONObjectProxy) value;
		}
		if (value instanceof JSONObject) {
			return new JSONObjectProxy((JSONObject) value);
		}
		return null;
	}

	public JSONArrayPoxy getJSONArrayOrNull(String name) {
		Object value = value(name);
		if (value instanceof JSONArrayPoxy) {
			return (JSONArrayPoxy) value;
		}
		if (value instanceof JSONArray) {
			return new JSONArrayPoxy((JSONArray) value);
		}
		return null;
	}
}
