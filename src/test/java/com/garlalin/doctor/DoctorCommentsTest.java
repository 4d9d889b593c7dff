/*
 * Checks a doctor's patient comments against a local ServerStub. The profile screen shows the good
 * rate and the latest comments. Its all-comments button starts the comment list screen with the
 * doctor's id, and that screen labels its good, medium and bad tabs with counts and lists the good
 * ones. A direct POST to the product comment count then shows that these comments are kept out of
 * a product's reviews.
 */
package com.garlalin.doctor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.DoctorCommentActivity;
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

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A doctor's patient comments: the profile's rate and last comments, then all of them by level; kept apart from product reviews. */
@RunWith(RobolectricTestRunner.class)
public class DoctorCommentsTest {

	@Test
	public void theProfileShowsTheRateAndAllCommentsAreCountedByLevel() throws Exception {
		// The server is stopped in the finally block, so a failed assertion does not leave it
		// running for the next test.
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 1, RuntimeEnvironment.getApplication());
			DoctorProfileActivity profile = Robolectric.buildActivity(DoctorProfileActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class).putExtra("expert", doctor))
					.setup().get();
			TextView rate = (TextView) profile.findViewById(R.id.good_rating);
			// The rate agrees with the counts checked below: 2 good out of 3 comments (2, 1, 0) is
			// 0.6667, shown as 66.67%.
			SignedIn.waitFor("the good rate shows", () -> "66.67%".equals(rate.getText().toString()));
			// Three rows means all three of doctor 1's comments fit in the profile's short list.
			assertEquals(3, ((ListView) profile.findViewById(R.id.listview_doctor_comment)).getAdapter().getCount());

			profile.findViewById(R.id.btn_all_comment).performClick();
			Intent all = shadowOf(profile).getNextStartedActivity();
			// The profile may start other activities first, so this loop discards intents until it
			// finds the comment screen; if none was started, all ends null and the next line fails
			// the test.
			while (all != null && !DoctorCommentActivity.class.getName().equals(all.getComponent().getClassName())) {
				all = shadowOf(profile).getNextStartedActivity();
			}
			assertEquals(1, all.getIntExtra("doctor_id", 0));
			DoctorCommentActivity comments = Robolectric.buildActivity(DoctorCommentActivity.class, all).setup().get();
			RadioButton good = (RadioButton) comments.findViewById(R.id.radio_good);
			// The counts come from the server after setup, so the test polls instead of asserting
			// at once.
			SignedIn.waitFor("the counts show", () -> "好评(2)".equals(good.getText().toString()));
			assertEquals("中评(1)", ((RadioButton) comments.findViewById(R.id.radio_medium)).getText().toString());
			assertEquals("差评(0)", ((RadioButton) comments.findViewById(R.id.radio_bad)).getText().toString());
			ListView goods = (ListView) comments.findViewById(R.id.comment_list_good);
			// The adapter count includes header and footer views, so both are subtracted to count
			// only comment rows.
			SignedIn.waitFor("the good comments are listed",
					() -> goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount() == 2);

			// product 1's reviews (source 0) hold none of doctor 1's comments
			JsonObject product = count(server, "{\"value\":1,\"source\":0,\"status\":0}");
			assertEquals(0, product.get("total_num").getAsInt());
		} finally {
			server.stop();
		}
	}

	/**
	 * Sends body as a UTF-8 JSON POST to the product comment count endpoint and returns the
	 * response's "data" object; reading the input stream sends the request and waits for the
	 * reply.
	 */
	private static JsonObject count(ServerStub server, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/product/countCommentByProductId/")
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		c.getInputStream().transferTo(bytes);
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject().getAsJsonObject("data");
	}
}
