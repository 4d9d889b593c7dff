package com.garlalin.mall;

import android.content.Context;

import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The seeded account 13800138000 signed in with a token the server issued (the "androidClient" keys
 * the login code writes), and the mall's calls made the way its screens make them.
 */
final class Shop {

	static final String PHONE = "13800138000";

	final ServerStub server;
	final Store.User user;
	final String token;

	Shop(ServerStub server) {
		this.server = server;
		user = server.store().userByPhone(PHONE);
		token = server.store().issueToken(user);
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", PHONE).commit();
	}

	/** POSTs the JSON body to the server's path as the app does and returns the answer. */
	JsonObject post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", token);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write((json == null ? "" : json).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
	}

	/** Lets the app's requests finish: idles the main looper until the condition holds (at most 5 s). */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}
}
