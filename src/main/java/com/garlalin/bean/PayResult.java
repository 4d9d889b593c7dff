/*
 * Splits a raw payment result string into three values, each pulled out by getValue and exposed
 * only through getters.
 */
package com.garlalin.bean;

/**
 * 支付宝支付结果，解析 "resultStatus={9000};result={...};memo={...}" 形式的字符串
 * resultStatus 9000 为成功，8000 为待确认，其余为失败
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * rawResult 为 null 或缺少某项时，该项保持 null
	 */
	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * 取 key={...} 花括号里的内容。值里可以含有 ';'，以 "};" 或结尾的 '}' 为止
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = -1;
		int from = 0;
		// For example, in resultStatus={9000};result={a;b};memo={ok}, the hit for result={ follows
		// a ';', so start lands just after the brace and the value returned is a;b.
		while (from < content.length()) {
			int i = content.indexOf(prefix, from);
			if (i < 0) {
				return null;
			}
			// 只认位于串首或紧跟 ';' 的 key，值里出现的同样文字不算
			if (i == 0 || content.charAt(i - 1) == ';') {
				start = i + prefix.length();
				break;
			}
			// Moves one past the rejected hit so the next indexOf skips it.
			from = i + 1;
		}
		if (start < 0) {
			return null;
		}
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf('}');
		}
		// Null when no '}' lies at or after start, for example a trailing memo={ok with no closing
		// brace while earlier braces exist.
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
