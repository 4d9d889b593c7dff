/*
 * Holds one request's settings, filled by the public setters and read by HttpTask through
 * package-private getters.
 */
package com.garlalin.http;

import com.garlalin.config.ConstHttpProp;

/**
 * 一次请求的设置：地址为 url 与 functionId 以一个斜杠相连；http_type 1 GET、2 POST、3 PUT、4 DELETE，默认 GET；
 * jsonParams 为请求体（GET 不发送）；type 为 ConstHttpProp.TYPE_*，默认 JSON；cacheMode 为 ConstHttpProp.CACHE_MODE_*，默认不缓存。
 */
public class HttpSetting {
	/**
	 * Only 2, 3 and 4 change the method; getMethod treats any other value, including 0, as GET.
	 */
	private static final int GET = 1;
	private static final int POST = 2;
	private static final int PUT = 3;
	private static final int DELETE = 4;

	private String url;
	private String functionId;
	private int type = ConstHttpProp.TYPE_JSON;
	private int http_type = GET;
	private String jsonParams;
	private int cacheMode = ConstHttpProp.CACHE_MODE_NO;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setHttp_type(int http_type) {
		this.http_type = http_type;
	}

	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
	}

	public void setCacheMode(int cacheMode) {
		this.cacheMode = cacheMode;
	}

	int getType() {
		return type;
	}

	String getJsonParams() {
		return jsonParams;
	}

	int getCacheMode() {
		return cacheMode;
	}

	/**
	 * http_type 对应的请求方法，未知的值按 GET。
	 */
	String getMethod() {
		switch (http_type) {
		case POST:
			return "POST";
		case PUT:
			return "PUT";
		case DELETE:
			return "DELETE";
		default:
			return "GET";
		}
	}

	/**
	 * url 与 functionId 之间恰好一个斜杠，如 "base/" + "/path" 与 "base" + "path" 都得到 "base/path"。
	 * 只有其中一个时原样返回它。
	 */
	String getFinalUrl() {
		String base = url == null ? "" : url;
		String path = functionId == null ? "" : functionId;
		if (base.length() == 0) {
			return path;
		}
		if (path.length() == 0) {
			return base;
		}
		int end = base.length();
		while (end > 0 && base.charAt(end - 1) == '/') {
			end--;
		}
		int start = 0;
		while (start < path.length() && path.charAt(start) == '/') {
			start++;
		}
		return base.substring(0, end) + "/" + path.substring(start);
	}
}
