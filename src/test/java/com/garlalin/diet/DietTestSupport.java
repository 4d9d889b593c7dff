package com.garlalin.diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the diet tests: the signed-in seed user, waiting for the server, following a screen. */
final class DietTestSupport {

	static final String PHONE = "13800138000";

	private DietTestSupport() {
	}

	/** Signs the seed user in as the login code does: the prefs with a token the server issued. */
	static Store.User signIn(ServerStub server) {
		Store.User user = server.store().userByPhone(PHONE);
		String token;
		synchronized (server.store()) {
			token = server.store().issueToken(user);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", PHONE).commit();
		return user;
	}

	/** Idles the main looper until the condition holds (at most ~5 s). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Starts the screen that the activity started last, checking its class. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}
}
