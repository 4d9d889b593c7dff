/*
 * Carries a failed request's code and text to HttpTask.onError; the message is never null, because
 * a null argument becomes the empty string.
 */
package com.garlalin.http;

/**
 * 请求失败。连接失败（拒绝连接、找不到主机、超时、读写出错）的错误码为 101，描述为空字符串；
 * 服务器以 HTTP 错误状态回复且回复不是 JSON 时，错误码为该状态码。
 */
public class HttpError {
	static final int NETWORK_ERROR = 101;

	private int errorCode;
	private String message;

	public HttpError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message == null ? "" : message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
