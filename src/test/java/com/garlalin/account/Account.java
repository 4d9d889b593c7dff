/*
 * Collects the steps the account tests share, all working on the application Robolectric provides.
 * They poll the main looper until a condition holds and put the seeded user directly into the
 * signed-in state. They also drain, wait for or answer the activities a screen starts.
 */
package com.garlalin.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The account tests' shared steps: waiting for replies, a signed-in user, the next screen. */
final class Account {

	static final String PHONE = "13800138000"; // the seeded account

	private Account() {
	}

	/**
	 * Up to 100 polls, 50 ms apart; returns the final check, so callers can assert on it.
	 */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return done.getAsBoolean();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE);
	}

	/** The seeded user signed in as the login code leaves it: the prefs and the stored profile. */
	static Store.User signIn(ServerStub server) {
		Store.User u = server.store().userByPhone(PHONE);
		// Issued by the server's store, so later requests carry a token that store issued.
		String token = server.store().issueToken(u);
		prefs().edit().putInt("user_id", u.userId).putString("patient_id", u.patientId).putString("token", token)
				.putString("phone_number", PHONE).commit();
		// The server's profile JSON goes through Gson into the same UserProfileInfo type the app
		// stores.
		UserDBHelper.insertUser(new Gson().fromJson(u.profile().toString(), UserProfileInfo.class),
				RuntimeEnvironment.getApplication());
		return u;
	}

	static UserProfileInfo localUser() {
		return UserDBHelper.getUser(prefs().getString("patient_id", ""), RuntimeEnvironment.getApplication());
	}

	/** Forgets the screens the activity started so far. */
	static void clearStarted(Activity from) {
		// Each call takes one intent off the queue; the empty body repeats until none are left.
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
	}

	/** Waits for the next screen the activity starts and returns its intent, or null. */
	static Intent nextStarted(Activity from) throws InterruptedException {
		// peek waits without consuming, and get then takes the intent off, so the next call sees
		// the one after it.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen an intent names, as the system would. */
	static <T extends Activity> T open(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a picker's result back to the screen that started it. */
	static void answer(Activity caller, Intent started, Activity picker) {
		// Delivers the picker's result code and intent to the caller's onActivityResult for the
		// started intent.
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
