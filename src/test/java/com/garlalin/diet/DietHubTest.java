/*
 * Covers the diet hub under Robolectric, with a server stub seeded by `seedToday`, which the daily
 * record tests also use. Each test signs in, seeds, builds the hub and waits for its asynchronous
 * loads. It then checks the hub's figures or follows a tap to the started activity's intent.
 * Earlier starts are drained first, so the intent read is the one the tap caused. The push test
 * feeds a JPush broadcast straight into the receiver and answers the dialog it shows over the hub.
 */
package com.garlalin.diet;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.garlalin.R;
import com.garlalin.activity.DailyReadingListActivity;
import com.garlalin.activity.DietManageActivity;
import com.garlalin.activity.DietaryGuidanceActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.DietArticleInfo;
import com.garlalin.receiver.JpushReceiver;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import cn.jpush.android.api.JPushInterface;

import static com.garlalin.diet.DietJoinTest.text;
import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The diet hub: today's calories, the daily reading, diet articles, guidance by disease, a pushed article. */
@RunWith(RobolectricTestRunner.class)
public class DietHubTest {

	/** 170 cm, 65 kg, light activity (1950 kcal a day) and 150 g of rice (174 kcal) for breakfast today. */
	static void seedToday(ServerStub server, Store.User user) {
		// The store is locked because the stub serves requests on other threads. These values give
		// the 1950 kcal target and 174 kcal breakfast the hub tests expect.
		synchronized (server.store()) {
			user.object("diet_basic").addProperty("height", 170);
			user.object("diet_basic").addProperty("weight", 65);
			user.object("diet_basic").addProperty("physical_activity", 0);
			user.list("diet_records").add(Json.obj("id", 900, "date", LocalDate.now().toString(), "diet_type", 0,
					"ingredients_type", 0, "ingredients_id", 101, "ingredients_weight", 150.0));
		}
	}

	@Test
	public void hubShowsTodaysCaloriesAndTheDailyReading() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			seedToday(server, DietTestSupport.signIn(server));
			final DietManageActivity hub = Robolectric.buildActivity(DietManageActivity.class).setup().get();
			waitFor("today's calories", () -> "174千卡".equals(text(hub, R.id.intake_energy)));
			assertEquals("1950千卡", text(hub, R.id.standard_calory));
			// the daily reading is the newest article: a tap opens it
			waitFor("the daily reading", () -> hub.findViewById(R.id.daily_reading).hasOnClickListeners());
			// The wait on `hasOnClickListeners` is needed because the click listener is set only
			// after the daily reading has loaded. Clicking earlier would start nothing.
			hub.findViewById(R.id.daily_reading).performClick();
			Intent web = shadowOf(hub).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("https://articles.example/diet/304.html", web.getStringExtra("url"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void browseDietArticlesByDay() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			seedToday(server, DietTestSupport.signIn(server));
			DietManageActivity hub = Robolectric.buildActivity(DietManageActivity.class).setup().get();
			// Pending starts from building the hub are drained, so `follow` sees the one from the
			// tap.
			while (shadowOf(hub).getNextStartedActivity() != null) {
			}
			hub.findViewById(R.id.view_more_reading).performClick();
			DailyReadingListActivity list = follow(hub, DailyReadingListActivity.class).get();
			// The adapter is read from the activity's private field, through
			// `DietRecordTest.field`.
			final ListAdapter adapter = (ListAdapter) DietRecordTest.field(list, "adapter");
			waitFor("the articles", () -> adapter.getCount() == 3);
			// The day groups run newest first, so item 0 is the newest and item 2 the oldest,
			// which holds two articles.
			DietArticleInfo newest = (DietArticleInfo) adapter.getItem(0);
			assertEquals("2016-03-03", newest.getPublish_time());
			DietArticleInfo first = (DietArticleInfo) adapter.getItem(2);
			assertEquals(2, first.getArticles().size());
			assertEquals("糖尿病人怎么吃主食", first.getArticles().get(0).getTitle());
		} finally {
			server.stop();
		}
	}

	@Test
	public void dietaryGuidanceByDisease() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			seedToday(server, DietTestSupport.signIn(server));
			DietManageActivity hub = Robolectric.buildActivity(DietManageActivity.class).setup().get();
			while (shadowOf(hub).getNextStartedActivity() != null) {
			}
			hub.findViewById(R.id.diet_guidance_ly).performClick();
			DietaryGuidanceActivity guidance = follow(hub, DietaryGuidanceActivity.class).get();
			final GridView grid = (GridView) guidance.findViewById(R.id.gridview_disease);
			waitFor("the diseases", () -> grid.getAdapter().getCount() == 3);
			// The cell at position 1 must open the hypertension guidance page.
			grid.performItemClick(null, 1, 1);
			Intent web = shadowOf(guidance).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("https://articles.example/guidance/hypertension.html", web.getStringExtra("url"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void pushedDietArticleOpensFromItsDialog() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			seedToday(server, DietTestSupport.signIn(server));
			DietManageActivity hub = Robolectric.buildActivity(DietManageActivity.class).setup().get();
			while (shadowOf(hub).getNextStartedActivity() != null) {
			}
			// The push's `content` is the article as a JSON string nested inside the outer JSON,
			// not as an object.
			String article = Json.text(Json.obj("id", 305, "title", "春季饮食", "img", "", "url",
					"https://articles.example/diet/305.html"));
			Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
			push.putExtra(JPushInterface.EXTRA_EXTRA, Json.text(Json.obj("type", "diet", "content", article)));
			// The receiver is called directly instead of through a broadcast. It must show a
			// dialog titled with the article, and the dialog's OK must start the web view from the
			// hub.
			new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotNull(dialog);
			assertEquals("春季饮食", ((android.widget.TextView) dialog.getWindow().findViewById(R.id.content)).getText()
					.toString());
			dialog.getWindow().findViewById(R.id.ok).performClick();
			Intent web = shadowOf(hub).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("https://articles.example/diet/305.html", web.getStringExtra("url"));
		} finally {
			server.stop();
		}
	}
}
