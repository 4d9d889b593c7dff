/*
 * Array copy whose object elements come back as JSONObjectProxy, wrapping each plain JSONObject in
 * a new proxy when it is read.
 */
package com.garlalin.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONArray 的元素对象以 JSONObjectProxy 返回。
 */
public class JSONArrayPoxy extends JSONArray {

	/**
	 * 复制 array 的各个元素（浅复制）；array 为 null 时得到空数组。
	 */
	public JSONArrayPoxy(JSONArray array) {
		super();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				put(array.opt(i));
			}
		}
	}

	@Override
	public JSONObjectProxy getJSONObject(int index) throws JSONException {
		JSONObject json = super.getJSONObject(index);
		if (json instanceof JSONObjectProxy) {
			return (JSONObjectProxy) json;
		}
		// A new shallow copy on each call: keys put on it do not reach the element held in this
		// array, though nested values are shared.
		return new JSONObjectProxy(json);
	}

	/**
	 * 下标越界、值为 JSON null 或不是对象时返回 null。
	 */
	public JSONObjectProxy getJSONObjectOrNull(int index) {
		Object value = opt(index);
		if (value instanceof JSONObjectProxy) {
			return (JSONObjectProxy) value;
		}
		if (value instanceof JSONObject) {
			return new JSONObjectProxy((JSONObject) value);
		}
		return null;
	}
}
