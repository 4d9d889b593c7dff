/*
 * Opens connections for HttpTask and HttpMultiUploadFileTask and adds identity headers. Every URL
 * passes through toServerUrl and then asciiUrl before the URL object is built. Only the
 * connection's setup is done here, and the connection stays unconnected until the caller writes or
 * reads.
 */
package com.garlalin.https;

import android.content.Context;

import com.garlalin.ActivityHandlerInterface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 建立到服务器的连接。
 * 系统属性 garlalin.server（如 "http://127.0.0.1:34567"）设置时，每个网址的协议和主机（含端口）换成它，路径和参数不变；
 * 未设置时网址不变。https 连接使用系统默认的证书信任。
 */
public class HttpsUtils {
	public static final String SERVER_PROPERTY = "garlalin.server";

	/**
	 * Milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** 与设备上的 HttpURLConnection 一样，把地址里的非 ASCII 字符和空格按 UTF-8 转义 */
	private static String asciiUrl(String url) {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			// Negative bytes are the non-ASCII parts of UTF-8, so "é" becomes "%C3%A9" and a space
			// becomes "%20". Everything else, including "%", is copied, so an already escaped URL
			// is unchanged.
			if (b < 0 || b == ' ') {
				out.append('%').append(String.format("%02X", b & 0xff));
			} else {
				out.append((char) b);
			}
		}
		return out.toString();
	}

	/**
	 * 打开（尚未连接的）连接，method 为 "GET"、"POST"、"PUT" 或 "DELETE"。
	 */
	public static HttpURLConnection createHttpUrlRequest(String url, String method)
			throws IOException, NoSuchAlgorithmException, KeyManagementException {
		HttpURLConnection conn = (HttpURLConnection) new URL(asciiUrl(toServerUrl(url))).openConnection();
		if (conn instanceof HttpsURLConnection) {
			// Null key managers, trust managers and random source make TLS use the platform
			// defaults.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// HTTP-level caching is disabled; any caching is left to JsonCache in HttpTask.
		conn.setUseCaches(false);
		conn.setDoInput(true);
		return conn;
	}

	/**
	 * 加上用户的身份头：context 为 ActivityHandlerInterface 时发送其 patient_id 和 token。
	 */
	public static void setClientHttpHead(HttpURLConnection conn, Context context) {
		if (context instanceof ActivityHandlerInterface) {
			setTokenHead(conn, (ActivityHandlerInterface) context);
		}
	}

	/**
	 * 请求头 X-Patient-Id 与 X-Patient-Token，取自 handler；为空的值不发送。
	 */
	public static void setTokenHead(HttpURLConnection conn, ActivityHandlerInterface handler) {
		// A null connection or handler adds nothing, so callers need no null check.
		if (conn == null || handler == null) {
			return;
		}
		String patientId = handler.getPatient_id();
		String token = handler.getUser_token();
		if (patientId != null && patientId.length() > 0) {
			conn.setRequestProperty("X-Patient-Id", patientId);
		}
		if (token != null && token.length() > 0) {
			conn.setRequestProperty("X-Patient-Token", token);
		}
	}

	/**
	 * 按 garlalin.server 替换网址的协议和主机，如 "https://api.example/api/v4/myself?x=1"
	 * 成为 "http://127.0.0.1:34567/api/v4/myself?x=1"。没有协议的网址不变。
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int rest = scheme + 3;
		while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
			rest++;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(rest);
	}
}
