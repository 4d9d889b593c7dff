/*
 * Drives HttpTask end to end against an in-process HttpServer on a free local port, which records
 * every request it receives and answers with a configurable status and body. The HttpsUtils server
 * property points the app at that server, so the host in each HttpSetting URL is swapped out while
 * its path and query stay the same. Each test builds settings with setting(), sends them through
 * run(), then checks the recorded requests and the callback Outcome. startServer and stopServer
 * set and clear the property around every test, so a test that changes it leaves no trace behind.
 */
package com.garlalin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.garlalin.ActivityHandlerInterface;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.https.HttpsUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HttpTask against a local server: URL join and server-address replacement, method per http_type with
 * token headers and JSON body, error 101 on a refused connection, and reading replies through the proxies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {

	/** One request as the server saw it. */
	static class Seen {
		/**
		 * Filled by the handler from the request line and headers; body is the request body read
		 * as UTF-8, so a request without one gives "" rather than null.
		 */
		String method, path, query, body, contentType, patientId, token;
	}

	private HttpServer server;
	/**
	 * The server thread appends while the test thread reads. Because run() waits for a callback
	 * before returning, entries line up with the order of the run() calls.
	 */
	private final List<Seen> seen = new CopyOnWriteArrayList<Seen>();
	/**
	 * Written by the test thread and read by the server thread on each request, so a change
	 * applies to the next request.
	 */
	private volatile int replyStatus = 200;
	private volatile String replyBody = "{\"success\":0,\"message\":\"ok\"}";

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the OS choose a free port; the chosen one is read back through getAddress()
		// for the server property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Seen s = new Seen();
				s.method = ex.getRequestMethod();
				s.path = ex.getRequestURI().getPath();
				s.query = ex.getRequestURI().getQuery();
				s.body = new String(readAll(ex.getRequestBody()), "UTF-8");
				s.contentType = ex.getRequestHeaders().getFirst("Content-Type");
				s.patientId = ex.getRequestHeaders().getFirst("X-Patient-Id");
				s.token = ex.getRequestHeaders().getFirst("X-Patient-Token");
				seen.add(s);
				byte[] out = replyBody.getBytes("UTF-8");
				// The length is the encoded byte count, not the character count. replyStatus is
				// sent even with an error code, so error replies still carry replyBody.
				ex.sendResponseHeaders(replyStatus, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		System.setProperty(HttpsUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		// Without the property, toServerUrl returns the URL unchanged, as the assertion after the
		// clearProperty call in the first test shows.
		System.clearProperty(HttpsUtils.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void urlJoinsWithOneSlashAndServerReplacesSchemeAndHost() {
		// The base URL and the function id are joined with exactly one slash, whichever side
		// supplies it.
		assertEquals("https://a.example/api/v4/myself", setting("https://a.example/api/v4/", "/myself", 1, null).getFinalUrl());
		assertEquals("https://a.example/api/v4/myself", setting("https://a.example/api/v4", "myself", 1, null).getFinalUrl());

		System.setProperty(HttpsUtils.SERVER_PROPERTY, "http://127.0.0.1:9/");
		// Only scheme, host and port come from the property; the path "/api/v4/x" and the query
		// "page=1" are kept.
		assertEquals("http://127.0.0.1:9/api/v4/x?page=1", HttpsUtils.toServerUrl("https://a.example:8443/api/v4/x?page=1"));
		System.clearProperty(HttpsUtils.SERVER_PROPERTY);
		assertEquals("https://a.example/api/v4/x", HttpsUtils.toServerUrl("https://a.example/api/v4/x"));
		// The property was cleared above, so it must point back at the live server before the
		// requests below are sent.
		startServerProperty();

		Outcome both = run(setting("https://api.example/api/v4/", "/users/login", 1, null));
		Outcome none = run(setting("https://other.example/api/v4", "clinic/list?page=2&limit=10", 1, null));
		assertNotNull(both.result);
		assertNotNull(none.result);
		// The request reached the local server even though the URL named another host; only the
		// path survives the swap.
		assertEquals("/api/v4/users/login", seen.get(0).path);
		assertEquals("/api/v4/clinic/list", seen.get(1).path);
		assertEquals("page=2&limit=10", seen.get(1).query);
	}

	@Test
	public void methodFollowsHttpTypeWithTokenHeadersAndJsonBody() {
		String json = "{\"height\":170}";
		// Passing 0 leaves http_type unset, and the test expects this default to send GET.
		run(setting("https://api.example/", "a", 0, json)); // http_type not set
		run(setting("https://api.example/", "a", 1, json));
		run(setting("https://api.example/", "a", 2, json));
		run(setting("https://api.example/", "a", 3, json));
		run(setting("https://api.example/", "a", 4, json));
		// Entry i is the method expected for http_type i, including the unset case at index 0.
		String[] methods = { "GET", "GET", "POST", "PUT", "DELETE" };
		for (int i = 0; i < methods.length; i++) {
			Seen s = seen.get(i);
			assertEquals(methods[i], s.method);
			assertEquals("42", s.patientId);
			assertEquals("tok", s.token);
			// The two GET requests carry no body even though JSON params were set; the others send
			// the JSON with a JSON content type.
			if (i < 2) {
				assertEquals("", s.body);
			} else {
				assertEquals(json, s.body);
				assertTrue(s.contentType.startsWith("application/json"));
			}
		}
	}

	@Test
	public void refusedConnectionIsError101() throws IOException {
		// Binds a free port and closes it at once, so the later connect most likely finds nothing
		// listening and is refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty(HttpsUtils.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		Outcome o = run(setting("https://api.example/api/v4/", "myself", 1, null));
		assertNull(o.result);
		// A refused connection is reported as code 101 with an empty message, and onStart has
		// still run.
		assertEquals(101, o.error.getErrorCode());
		assertEquals("", o.error.getMessage());
		assertTrue(o.started);
	}

	@Test
	public void repliesAreReadThroughTheProxies() throws Exception {
		// A single body covering a null value, a boolean, a number beyond int range, a numeric
		// string, a nested object and an array holding a null.
		replyBody = "{\"success\":0,\"message\":\"ok\",\"none\":null,\"flag\":true,\"big\":1500000000000,"
				+ "\"data\":{\"price\":\"12.5\",\"items\":[{\"title\":\"a\"},null]}}";
		JSONObjectProxy json = run(setting("https://api.example/", "x", 1, null)).result.getJsonObject();
		assertEquals(Integer.valueOf(0), json.getIntOrNull("success"));
		assertEquals("ok", json.getStringOrNull("message"));
		assertNull(json.getStringOrNull("missing"));
		// A JSON null and a value of the wrong type (a string read as an object) both give null
		// instead of throwing.
		assertNull(json.getIntOrNull("none"));
		assertNull(json.getJSONObjectOrNull("message"));
		assertEquals(Boolean.TRUE, json.getBooleanOrNull("flag"));
		// 1500000000000 exceeds Integer.MAX_VALUE, so it can only be read through the long getter.
		assertEquals(Long.valueOf(1500000000000L), json.getLongOrNull("big"));
		JSONObjectProxy data = json.getJSONObjectOrNull("data");
		// The price is the string "12.5" and is still read as the double 12.5.
		assertEquals(Double.valueOf(12.5), data.getDoubleOrNull("price"));
		JSONArrayPoxy items = data.getJSONArrayOrNull("items");
		assertEquals(2, items.length());
		assertEquals("a", items.getJSONObject(0).getStringOrNull("title"));
		assertNull(items.getJSONObjectOrNull(1));

		// An error status with a JSON body still reaches onEnd; without one it is an HttpError.
		replyStatus = 422;
		replyBody = "{\"success\":1,\"message\":\"bad\"}";
		// Status 422 with a JSON body arrives at onEnd with the parsed body.
		Outcome failed = run(setting("https://api.example/", "x", 2, "{}"));
		assertEquals("bad", failed.result.getJsonObject().getStringOrNull("message"));
		replyStatus = 500;
		replyBody = "oops";
		// Status 500 with a non-JSON body goes to onError with the HTTP status as the code.
		Outcome broken = run(setting("https://api.example/", "x", 1, null));
		assertNull(broken.result);
		assertEquals(500, broken.error.getErrorCode());
	}

	@Test
	public void onlyCacheAsksTheServerAndAnswersFromTheCacheWhenItCannotBeReached() {
		// nanoTime makes the URL unique, so no earlier run can have left a cache entry for it.
		HttpSetting first = setting("https://api.example/", "clinic/areas?t=" + System.nanoTime(), 1, null);
		first.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		run(first);
		replyBody = "{\"success\":0,\"message\":\"changed\"}";
		Outcome second = run(first);
		// In only-cache mode both runs still reach the server, and the second reply's fresh
		// content is returned.
		assertEquals(2, seen.size());
		assertEquals("changed", second.result.getJsonObject().getStringOrNull("message"));
		System.setProperty(HttpsUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		// Port 1 is used on the expectation that nothing listens there; the test expects the
		// cached "ok" reply instead of an error.
		Outcome offline = run(first);
		assertEquals("ok", offline.result.getJsonObject().getStringOrNull("message"));
	}

	private void startServerProperty() {
		System.setProperty(HttpsUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * An httpType of 0 leaves http_type unset, and a null json leaves the JSON params unset, so
	 * both defaults can be tested.
	 */
	private static HttpSetting setting(String url, String functionId, int httpType, String json) {
		HttpSetting s = new HttpSetting();
		s.setUrl(url);
		s.setFunctionId(functionId);
		s.setType(ConstHttpProp.TYPE_JSON);
		if (httpType != 0) {
			s.setHttp_type(httpType);
		}
		if (json != null) {
			s.setJsonParams(json);
		}
		return s;
	}

	/** What the callbacks received. */
	static class Outcome {
		volatile boolean started, done;
		volatile HttpResult result;
		volatile HttpError error;
	}

	/** Runs one request and idles the main looper until onEnd or onError has run (at most 10 s). */
	private Outcome run(HttpSetting setting) {
		final Outcome o = new Outcome();
		HttpTask task = new HttpTask(new FakeHandler()) {
			@Override
			public void onStart() {
				o.started = true;
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				o.result = httpResult;
				o.done = true;
			}

			@Override
			public void onError(HttpError httpError) {
				o.error = httpError;
				o.done = true;
			}
		};
		task.executes(setting);
		// Polls for up to 1000 rounds of 10 ms (about 10 s). A callback posted to the main looper
		// by the worker only runs when the looper is idled here.
		for (int i = 0; i < 1000 && !o.done; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails the test rather than returning an empty Outcome when neither onEnd nor onError ran
		// in time.
		assertTrue("no callback", o.done);
		return o;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, so bodies of any length come
	 * back whole.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** A logged-in user with patient id 42 and token "tok", on no screen. */
	static class FakeHandler implements ActivityHandlerInterface {
		public void go_to_login() {
		}

		public void AddHttpState(HttpState hs) {
		}

		public void RemoveHttpState() {
		}

		/**
		 * These values must match the X-Patient-Id and X-Patient-Token values asserted in the
		 * method test.
		 */
		public String getPatient_id() {
			return "42";
		}

		public String getUser_token() {
			return "tok";
		}

		public HttpState getHttpState() {
			return null;
		}

		public int getShoppingCarNum() {
			return 0;
		}

		public void setShoppingCarNum(int shoppingCarNum) {
		}

		public Activity getCurrentActivity() {
			return null;
		}

		public int getUser_id() {
			return 42;
		}

		public String getPhoneNumber() {
			return "";
		}

		public Handler getHandler() {
			return null;
		}
	}
}
