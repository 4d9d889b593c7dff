/*
 * Shared helpers for the health tests: signing in by writing credentials straight into the app's
 * preferences, waiting for asynchronous replies, and popping the intents that activities start.
 */
package com.garlalin.health;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The seeded account 13800138000 signed in with a token the server issued, and waiting for replies. */
final class HealthSupport {

	private HealthSupport() {
	}

	static Store.User signIn(ServerStub server) {
		Store.User user = server.store().userByPhone("13800138000");
		// commit writes synchronously, so the token and ids are in place before any activity is
		// built; the user returned is the Store's own, which lets tests read what the server kept.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId)
				.putString("token", server.store().issueToken(user)).putString("phone_number", "13800138000")
				.commit();
		return user;
	}

	/** Idles the main looper until done (at most about 5 s). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times with 50 ms sleeps, idling the main looper each time so posted
		// callbacks run; on timeout it returns silently, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Empties Robolectric's list of started activities. */
	static void clearStarted() {
		// Pops until nothing is left, so a later next sees only what the following click starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The next started activity's intent, checked to be for cls. */
	static Intent next(android.app.Activity from, Class<?> cls) {
		// Pops the oldest queued intent and fails if none is queued or if its component is another
		// class.
		Intent i = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
		org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}
}
