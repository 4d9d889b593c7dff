// Stand-in for the app's backend server (test and start use only): one incoming request.
package com.garlalin.server.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as the handlers see it: the method, the path's tail (see Router.tail), the query, the
 * JSON body or the multipart parts, the signed-in user (when the token was good) and the values of
 * the route's {name} segments.
 */
public class Request {

	/** One uploaded file of a multipart body. */
	public static class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Part(String name, String filename, String contentType, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final String method;
	public final String path;
	public final Map<String, String> query;
	public final Map<String, String> headers;
	public final byte[] body;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, String> fields = new HashMap<String, String>();
	final Map<String, List<Part>> files = new HashMap<String, List<Part>>();
	private JsonElement json;
	/** The user whose X-Patient-Id/X-Patient-Token pair is good, or null. */
	public Store.User user;

	Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.path = path;
		this.query = parseQuery(rawQuery);
		this.headers = headers;
		this.body = body == null ? new byte[0] : body;
		String type = header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(type);
		}
	}

	public String header(String name) {
		for (Map.Entry<String, String> e : headers.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** The value of a {name} segment of the matched route. */
	public String param(String name) {
		return params.get(name);
	}

	/** The body parsed as JSON; an empty body or one that is not JSON gives an empty object. */
	public JsonObject json() {
		if (json == null) {
			try {
				json = Json.parse(new String(body, StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				json = new JsonObject();
			}
			if (!json.isJsonObject()) {
				json = new JsonObject();
			}
		}
		return json.getAsJsonObject();
	}

	/** A value from the JSON body, else a multipart text field, else the query; trimmed, or null. */
	public String str(String name) {
		String v = Json.str(json(), name);
		if (v == null) {
			v = fields.get(name);
		}
		if (v == null) {
			v = query.get(name);
		}
		return v == null ? null : v.trim();
	}

	public int integer(String name, int def) {
		String v = str(name);
		if (v == null) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The uploaded files of a multipart field, never null. */
	public List<Part> files(String name) {
		List<Part> list = files.get(name);
		return list == null ? Collections.<Part>emptyList() : list;
	}

	/** The scheme and host the client used, e.g. "http://127.0.0.1:34567". */
	public String base() {
		String host = header("Host");
		return "http://" + (host == null ? "127.0.0.1" : host);
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(k), decode(v));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String contentType) {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				boundary = piece.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> marks = new ArrayList<Integer>();
		for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
			marks.add(i);
		}
		for (int m = 0; m + 1 < marks.size(); m++) {
			int start = marks.get(m) + delimiter.length;
			int end = marks.get(m + 1);
			// Each part: CRLF, headers, CRLF CRLF, content, CRLF before the next delimiter.
			if (start + 2 <= end && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) {
				continue;
			}
			String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int contentStart = headerEnd + 4;
			int contentEnd = end;
			if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
				contentEnd -= 2;
			}
			byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
			System.arraycopy(body, contentStart, content, 0, content.length);
			String name = null;
			String filename = null;
			String type = null;
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attribute(line, "name");
					filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = line.substring("content-type:".length()).trim();
				}
			}
			if (name == null) {
				continue;
			}
			if (filename == null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				List<Part> list = files.get(name);
				if (list == null) {
					list = new ArrayList<Part>();
					files.put(name, list);
				}
				list.add(new Part(name, filename, type, content));
			}
		}
	}

	private static String attribute(String line, String key) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				return piece.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
