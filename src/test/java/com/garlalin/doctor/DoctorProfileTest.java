/*
 * Checks a bound doctor's profile. Prices and the consulting count are refreshed from the server
 * over the locally stored copy. A like raises the count on screen, on the server and in the local
 * store, and a second like by the same user is refused with a toast and changes none of the three.
 */
package com.garlalin.doctor;

import android.content.Intent;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.DoctorProfileActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A doctor's profile: prices and counts loaded from the server, and a like counted once. */
@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {

	@Test
	public void profileLoadsFromTheServerAndALikeCountsOnceOnTheServerAndInTheLocalStore() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// doctor 3 (may_bind 0) is one of my doctors: the profile refreshes it from the server
			server.store().userByPhone(SignedIn.PHONE).doctorIds.add(3);
			SignedIn me = new SignedIn(server, "default_binded");
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 3, RuntimeEnvironment.getApplication());
			// The local copy starts at 0, so the 800 awaited below can only have come from the
			// server.
			assertEquals("the local copy holds no consulting count", 0, doctor.getConsulting_count());
			DoctorProfileActivity profile = Robolectric.buildActivity(DoctorProfileActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class).putExtra("expert", doctor))
					.setup().get();
			TextView consulting = (TextView) profile.findViewById(R.id.consulting_count);
			waitFor(() -> "800".equals(consulting.getText().toString()));
			assertEquals("25.0元/次", text(profile, R.id.graphic_consultation_price));
			assertEquals("50.0元/次", text(profile, R.id.telephone_consultation_price));

			TextView likes = (TextView) profile.findViewById(R.id.doctor_dianzan);
			assertEquals("60", likes.getText().toString());
			likes.performClick();
			// The like goes through the server, so the new count shows only after the reply is
			// handled on the main looper.
			waitFor(() -> "61".equals(likes.getText().toString()));
			JsonObject onServer = get(server, "/api/v4/doctors/3");
			assertEquals(61, onServer.get("likes_count").getAsInt());
			// A fresh read from the local store, not the object passed to the profile, proves the
			// stored copy was updated.
			assertEquals(61, ExpertDBHelper.getExpert(me.user.patientId, 3, RuntimeEnvironment.getApplication())
					.getLikes_count());

			// a second like of the same user is refused and changes nothing
			likes.performClick();
			// The refusal is seen only as a toast; the unchanged 61 on screen and on the server,
			// checked next, shows nothing was counted.
			waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("61", likes.getText().toString());
			assertEquals(61, get(server, "/api/v4/doctors/3").get("likes_count").getAsInt());
		} finally {
			server.stop();
		}
	}

	private static String text(DoctorProfileActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps (about 5 s), idling the main looper each time so
	 * posted callbacks run; the last assert fails the test if the condition never held.
	 */
	private static void waitFor(java.util.function.BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("shown in time", shown.getAsBoolean());
	}

	/**
	 * GETs path from the server and returns the response's "data" object, read as UTF-8 JSON.
	 */
	private static JsonObject get(ServerStub server, String path) throws Exception {
		InputStream in = new URL(server.getUrl() + path).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject().getAsJsonObject("data");
	}
}
