// Stand-in for the app's backend server (test and start use only): routing by path and the envelope.
package com.garlalin.server.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each request by the meaningful tail of its path, whatever the host and base the app used:
 * double slashes are collapsed and a leading "api/v4" (or "api") is dropped, so
 * "https://x.example/api/v4//myself/avatar" and "http://y.example/api/profiles/base" reach
 * "myself/avatar" and "profiles/base". A route's pattern may hold {name} segments (read with
 * Request.param). A handler returns the envelope's data (any object; Gson turns beans into JSON),
 * or a Reply for another shape, or throws Failure for the envelope's failure form.
 */
public class Router implements HttpHandler {

	/** What a handler does with a request. */
	public interface Handler {
		Object handle(Request request) throws Failure;
	}

	/** The envelope's failure form: {"success":code,"message":message,"data":null}. */
	public static class Failure extends Exception {
		public final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A reply as it goes out: status, content type and bytes. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		/** A kept file ({contentType, bytes}, Store.file) as it is, or a 404 envelope when there is none. */
		public static Reply file(Object[] f) {
			return f == null ? envelope(404, 404, "no such file", null) : new Reply(200, (String) f[0], (byte[]) f[1]);
		}

		/** Any JSON as it is (for callers that read no envelope, e.g. some mall endpoints). */
		public static Reply json(int status, JsonElement json) {
			return new Reply(status, "application/json; charset=UTF-8",
					Json.text(json).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Failure code and message when a route needs a user and the token is missing or wrong. */
	public static final int NOT_SIGNED_IN = 401;

	private static class Route {
		final String method;
		final String[] segments;
		final boolean auth;
		final Handler handler;

		Route(String method, String pattern, boolean auth, Handler handler) {
			this.method = method;
			this.segments = tail(pattern).split("/");
			this.auth = auth;
			this.handler = handler;
		}

		boolean matches(String[] path, Map<String, String> params) {
			if (path.length != segments.length) {
				return false;
			}
			for (int i = 0; i < path.length; i++) {
				String s = segments[i];
				if (s.startsWith("{") && s.endsWith("}")) {
					params.put(s.substring(1, s.length() - 1), path[i]);
				} else if (!s.equals(path[i])) {
					return false;
				}
			}
			return true;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();
	private final Store store;
	volatile boolean log;

	public Router(Store store) {
		this.store = store;
	}

	/** A route open to anyone; request.user is still set when the token is good. */
	public void open(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, false, handler));
	}

	/** A route that needs a signed-in user (request.user is never null in the handler). */
	public void user(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, true, handler));
	}

	/** The success envelope with a message of the handler's choosing. */
	public static Reply ok(Object data, String message) {
		return envelope(200, 0, message, Json.tree(data));
	}

	public static Reply envelope(int status, int success, String message, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("message", message);
		o.add("data", data == null ? Json.tree(null) : data);
		return Reply.json(status, o);
	}

	/** The path's meaningful tail: no double slashes, no leading/trailing slash, no "api/v4" or "api" prefix. */
	public static String tail(String path) {
		String p = path == null ? "" : path.replaceAll("/{2,}", "/");
		p = p.replaceAll("^/+", "").replaceAll("/+$", "");
		if (p.equals("api/v4") || p.equals("api")) {
			return "";
		}
		if (p.startsWith("api/v4/")) {
			p = p.substring("api/v4/".length());
		} else if (p.startsWith("api/")) {
			p = p.substring("api/".length());
		}
		return p;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		String path = tail(exchange.getRequestURI().getPath());
		String method = exchange.getRequestMethod().toUpperCase();
		try {
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
				if (!e.getValue().isEmpty()) {
					headers.put(e.getKey(), e.getValue().get(0));
				}
			}
			// A query sent unencoded (e.g. key_word=鸡) arrives as its UTF-8 bytes read as ISO-8859-1.
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				rawQuery = new String(rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
			Request request = new Request(method, path, rawQuery, headers,
					readAll(exchange.getRequestBody()));
			reply = dispatch(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = envelope(500, 500, "server error: " + e, null);
		}
		if (log) {
			System.out.println("[server] " + method + " " + exchange.getRequestURI() + " -> " + reply.status);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	Reply dispatch(Request request) {
		String[] segments = request.path.split("/");
		boolean pathKnown = false;
		for (Route route : routes) {
			Map<String, String> params = new HashMap<String, String>();
			if (!route.matches(segments, params)) {
				continue;
			}
			pathKnown = true;
			if (!route.method.equals("*") && !route.method.equals(request.method)) {
				continue;
			}
			request.params.putAll(params);
			request.user = store.signedIn(request.header("X-Patient-Id"), request.header("X-Patient-Token"));
			if (route.auth && request.user == null) {
				return envelope(401, NOT_SIGNED_IN, "登录已失效，请重新登录", null);
			}
			try {
				synchronized (store) {
					Object result = route.handler.handle(request);
					return result instanceof Reply ? (Reply) result : ok(result, "成功");
				}
			} catch (Failure f) {
				return envelope(200, f.code, f.getMessage(), null);
			}
		}
		if (pathKnown) {
			return envelope(405, 405, "method " + request.method + " not allowed on " + request.path, null);
		}
		return envelope(404, 404, "no such path: " + request.path, null);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
