/*
 * Signs the seeded member in the way the app's login leaves it: it writes the token and ids to the
 * androidClient preferences and stores the packed_info user through UserDBHelper. It also gives
 * tests an authenticated HTTP call to the stub server and shared helpers to poll the main looper
 * and to unwrap header list adapters. The server must be started before a Member is constructed.
 */
package com.garlalin.community;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The seeded account 13800138000 signed in as the login keeps it, and the waits the job tests share. */
final class Member {

	final ServerStub server;
	/**
	 * The stub's record of the account. Tests read its stored lists after a screen changes them on
	 * the server.
	 */
	final Store.User user;
	/**
	 * Issued for each Member, so every new Member signs in with a fresh token.
	 */
	final String token;

	Member(ServerStub server) throws Exception {
		this.server = server;
		user = server.store().userByPhone("13800138000");
		token = server.store().issueToken(user);
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, unlike apply, so screens built right after this see the
		// values.
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", user.userId)
				.putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", "13800138000").commit();
		// This request carries the headers built from the token, so it runs after the fields are
		// set. The myself part of its data becomes the local user row.
		JsonObject data = JsonParser.parseString(call("GET", "/api/v4/myself/packed_info", null)).getAsJsonObject()
				.getAsJsonObject("data");
		UserDBHelper.insertUser(new Gson().fromJson(data, PatientPackageInfo.class).getMyself(), app);
	}

	/** A request as the user, as another screen of the app sends it; the reply's text. */
	String call(String method, String path, String json) throws Exception {
		// Every request carries the user's patient id and token. A body is written only when json
		// is non-null, encoded as UTF-8 JSON.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", token);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For status 400 and above, reads the error stream, so the reply text is returned instead
		// of getInputStream throwing an IOException.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round so
	 * posted callbacks run. It then asserts the condition, failing the test if it still does not
	 * hold.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The rows of a list with a header (XListView), without it. */
	static ListAdapter rows(ListView list) {
		// Lists with a header wrap their adapter. This returns the inner adapter so counts exclude
		// the header, while the list's own positions still start with the header at 0.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
