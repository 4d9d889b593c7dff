/*
 * Pairs the HTTP status with the parsed body. HttpTask builds one for any JSON reply, and for
 * non-JSON replies with status below 400.
 */
package com.garlalin.http;

import com.garlalin.tool.JSONObjectProxy;

/**
 * 服务器的回复。回复为 JSON 对象时 getJsonObject 返回它，否则返回 null。
 */
public class HttpResult {
	private int responseCode;
	private JSONObjectProxy jsonObject;

	HttpResult(int responseCode, JSONObjectProxy jsonObject) {
		this.responseCode = responseCode;
		this.jsonObject = jsonObject;
	}

	public JSONObjectProxy getJsonObject() {
		return jsonObject;
	}

	int getResponseCode() {
		return responseCode;
	}
}
