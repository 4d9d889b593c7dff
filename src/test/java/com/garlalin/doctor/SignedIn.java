/*
 * Puts a seeded server user into the app's signed-in state, so screen tests can start past login.
 * The constructor sets the user's status and asks the store for a token. It then writes the
 * session keys to shared preferences and fetches packed_info with that token, storing the profile
 * and doctors in SQLite. post sends authenticated JSON calls as the same user. waitFor pumps the
 * main looper until a condition holds, or fails the test.
 */
package com.garlalin.doctor;

import android.content.Context;

import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.database.ExpertDBHelper;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The seeded account 13800138000 signed in with a token the server issued: the "androidClient"
 * keys the login code writes, and myself/packed_info (profile, clinic, doctors) kept in SQLite as
 * the binding screens keep it.
 */
final class SignedIn {

	static final String PHONE = "13800138000";

	final Store.User user;
	final String token;

	/**
	 * The order matters: the token is issued after the status is set, and the preferences are
	 * written before packed_info is fetched with that token.
	 */
	SignedIn(ServerStub server, String status) throws Exception {
		user = server.store().userByPhone(PHONE);
		user.status = status;
		token = server.store().issueToken(user);
		Context app = RuntimeEnvironment.getApplication();
		// commit rather than apply, so the keys are on disk before any activity built later reads
		// them.
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", user.userId)
				.putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", PHONE).commit();
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/api/v4/myself/packed_info")
				.openConnection();
		// The request carries the patient id and the token issued above, the same two headers post
		// sends.
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", token);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		// Only the data member of the reply is mapped to PatientPackageInfo; an HTTP error code
		// makes getInputStream throw before this line.
		JsonObject data = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject().getAsJsonObject("data");
		PatientPackageInfo info = new Gson().fromJson(data, PatientPackageInfo.class);
		UserDBHelper.insertUser(info.getMyself(), app);
		// Doctors are stored under this patient id, the key PhoneConsultTest uses to read expert 1
		// back.
		ExpertDBHelper.insertOrUpdateExpert(info.getDoctors(), user.patientId, app);
	}

	/** Posts the JSON body to the server as this user (set-up a screen of another job would make); the answer's data. */
	static JsonObject post(ServerStub server, SignedIn me, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/api/v4/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("X-Patient-Id", me.user.patientId);
		c.setRequestProperty("X-Patient-Token", me.token);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		c.getInputStream().transferTo(bytes);
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject().getAsJsonObject("data");
	}

	/** Lets the server's answers reach the main looper until shown holds (at most 10 s, as the shop tests wait). */
	static void waitFor(String what, BooleanSupplier shown) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s bound; the condition is tested before each sleep, so
		// one that already holds costs no wait.
		for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Tested once more after the loop, so a timeout fails with the given description.
		assertTrue(what, shown.getAsBoolean());
	}
}
