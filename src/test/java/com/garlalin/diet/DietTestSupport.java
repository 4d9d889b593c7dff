/*
 * Holds the steps the diet tests share. signIn must run first: it issues a token for the seeded
 * user and writes it to the app's shared preferences, so screens built afterwards talk to the stub
 * as that user. waitFor drives the main looper between polls, which is how asynchronous answers
 * reach the views. follow and shareToWeChat take the intents a screen started and build the next
 * screen from them.
 */
package com.garlalin.diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.ShareMessage;

import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the diet tests: the signed-in seed user, waiting for the server, following a screen. */
final class DietTestSupport {

	static final String PHONE = "13800138000";

	private DietTestSupport() {
	}

	/** Signs the seed user in as the login code does: the prefs with a token the server issued. */
	static Store.User signIn(ServerStub server) {
		// The user lookup runs outside the lock; only issuing the token, which changes the store,
		// is locked.
		Store.User user = server.store().userByPhone(PHONE);
		String token;
		synchronized (server.store()) {
			token = server.store().issueToken(user);
		}
		// commit writes synchronously, so the prefs are in place before any screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", PHONE).commit();
		return user;
	}

	/** Idles the main looper until the condition holds (at most ~5 s). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 100 rounds with 50 ms sleeps bound the wait at about 5 s. The condition is checked after
		// each idle, so a condition that is already true returns without sleeping.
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
		// getNextStartedActivity removes the intent from the queue, so a second follow from the
		// same screen sees the next start, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		// Comparing class names catches a click that opened a different screen than the test
		// expects.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/**
	 * Taps the screen's share button, checks the share screen's message and sends it to a WeChat chat
	 * (WeChat marked installed); returns WeChat's request.
	 */
	static SendMessageToWX.Req shareToWeChat(final Activity screen, String title) throws Exception {
		// Drains starts still queued on the application, so the later peek sees the share screen's
		// start and not an earlier one.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		screen.findViewById(R.id.right_btn).performClick();
		// peek leaves the intent queued for follow to take.
		waitFor("the share screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		ShareActivity share = follow(screen, ShareActivity.class).get();
		ShareMessage msg = share.getIntent().getParcelableExtra("SHARE_MSG");
		assertEquals(title, msg.getTitle());
		assertEquals(1, msg.getType());
		// The shared image must already be written to a local file.
		assertTrue(new File(msg.getImg_local_url()).isFile());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a package named com.tencent.mm makes WeChat appear installed to the share
		// screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// The request count taken before the tap is the index of the request the tap sends.
		int sent = WXAPIFactory.getSentRequests().size();
		((GridView) share.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
		assertEquals(title, req.message.title);
		assertEquals(msg.getImg_local_url(), ((WXImageObject) req.message.mediaObject).imagePath);
		return req;
	}
}
