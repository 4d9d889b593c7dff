/*
 * Drives the health-record screens under Robolectric against a local ServerStub, then checks what
 * each save leaves in the server's Store. Every test starts its own server, signs in the seeded
 * account through HealthSupport and stops the server in finally, so no state carries over between
 * tests. Navigation is followed by popping the started intent with next and building the target
 * activity from that intent. Server replies are awaited with waitFor, which idles the main looper,
 * and the stored JSON is then read back through Store.User.
 */
package com.garlalin.health;

import static com.garlalin.health.HealthSupport.next;
import static com.garlalin.health.HealthSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.BaseicInformationActivity;
import com.garlalin.activity.ComplicationActivity;
import com.garlalin.activity.DiabetesRelatedActivity;
import com.garlalin.activity.FamilyHistoryActivity;
import com.garlalin.activity.HealthContentActivity;
import com.garlalin.activity.HealthRecordsActivity;
import com.garlalin.activity.HealthReportActivity;
import com.garlalin.activity.LaboratoryLonitoringActivity;
import com.garlalin.activity.LivingHabitsActivity;
import com.garlalin.activity.PhysicalExaminationActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.ContentInfo;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/**
 * Health record: edit a section from the list (HealthRecordsActivity -> HealthContentActivity:
 * profiles/list, GET and PUT profiles/base), the older one-section screens (profiles/base,
 * complication, diabetes, family, assay, habit, physical) and the health report (healthreport).
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

	/**
	 * Index of the first form item whose ContentInfo name equals name, or -1 when no item has it;
	 * with duplicate names the earliest row wins.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((ContentInfo) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Picks value for the named date item of a form screen through its date picker. */
	private static void pickDate(Activity form, ListView list, String name, String value) {
		// The row's own view is clicked, not the ListView, and that click starts the picker; the
		// view is built fresh from the adapter, so the row must already be loaded.
		list.getAdapter().getView(row(list, name), null, list).performClick();
		Intent pick = next(form, SelectDateActivity.class);
		assertEquals(name, pick.getStringExtra("name"));
		// Hands the form a RESULT_OK answer shaped like the picker's, with name plus value,
		// instead of running SelectDateActivity.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("name", name).putExtra("value", value));
	}

	@Test
	public void editBasicInfoFromTheHealthRecord() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			HealthRecordsActivity records = Robolectric.buildActivity(HealthRecordsActivity.class).setup().get();
			final ListView sections = (ListView) records.findViewById(R.id.health_list);
			// At least eight sections must be listed before the first row is clicked; row 0 is
			// expected to be the basic-info section, which the fun extra checked next confirms.
			waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() >= 8);
			sections.performItemClick(null, 0, 0);
			Intent open = next(records, HealthContentActivity.class);
			assertEquals("/profiles/base", open.getStringExtra("fun"));

			// The form is built from the very intent the list started, so it sees the same fun
			// path and loads that section.
			final HealthContentActivity form = Robolectric.buildActivity(HealthContentActivity.class, open).setup().get();
			final ListView items = (ListView) form.findViewById(R.id.content_list);
			waitFor(() -> items.getAdapter().getCount() > 0);
			assertEquals("王建国", ((ContentInfo) items.getAdapter().getItem(row(items, "name"))).getValue());
			pickDate(form, items, "birthday", "1958-03-02");
			// The form finishes only after the save reply arrives, which is why the wait comes
			// before the Store is read.
			form.findViewById(R.id.save).performClick();
			waitFor(() -> form.isFinishing());
			assertEquals("1958-03-02", user.object("profiles").getAsJsonObject("base").get("birthday").getAsString());
			assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		} finally {
			server.stop();
		}
	}

	@Test
	public void olderSectionScreensSave() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// Each screen is paired with the key it must create under profiles; only base and
			// diabetes carry a date item, so only those two get a picked value.
			Object[][] screens = { { BaseicInformationActivity.class, "base" },
					{ ComplicationActivity.class, "complication" }, { DiabetesRelatedActivity.class, "diabetes" },
					{ FamilyHistoryActivity.class, "family" }, { LaboratoryLonitoringActivity.class, "assay" },
					{ LivingHabitsActivity.class, "habit" }, { PhysicalExaminationActivity.class, "physical" } };
			for (Object[] s : screens) {
				// The array holds Object, so the class needs an unchecked cast to the Activity
				// type that buildActivity expects.
				@SuppressWarnings("unchecked")
				final Activity form = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
				final ListView items = (ListView) form.findViewById(R.id.content_list);
				waitFor(() -> items.getAdapter().getCount() > 0);
				assertTrue(s[1] + " form loaded", items.getAdapter().getCount() > 0);
				if ("base".equals(s[1])) {
					pickDate(form, items, "birthday", "1960-05-06");
				} else if ("diabetes".equals(s[1])) {
					pickDate(form, items, "diagnosed_at", "2015-07-01");
				}
				form.findViewById(R.id.save).performClick();
				waitFor(() -> form.isFinishing());
				assertTrue(s[1] + " saved", form.isFinishing());
				// Checked inside the loop, so a screen that finishes without saving is reported by
				// its own key.
				assertTrue(user.object("profiles").has((String) s[1]));
			}
			JsonObject profiles = user.object("profiles");
			assertEquals("1960-05-06", profiles.getAsJsonObject("base").get("birthday").getAsString());
			assertEquals("2015-07-01", profiles.getAsJsonObject("diabetes").get("diagnosed_at").getAsString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void healthReportShowsTheRecords() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// Seeds one blood-pressure reading straight into the Store, so the report has exactly
			// one record, and one at its level, to count.
			user.list("hypertension").add(com.google.gson.JsonParser.parseString(
					"{\"id\":1,\"sbp\":151,\"dbp\":95,\"level\":1,\"timestamp\":1700000000,\"time\":\"2023-11-15 06:13\"}"));
			HealthReportActivity report = Robolectric.buildActivity(HealthReportActivity.class).setup().get();
			final WebView web = (WebView) report.findViewById(R.id.orum_content);
			// The WebView is given a URL rather than HTML; the test waits for it and then checks
			// that it points at this server.
			waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith(server.getUrl()));
			// Fetches the same page itself and checks the text: the reading count, the count at
			// the seeded level, and the reading written as sbp/dbp.
			try (InputStream in = new URL(url).openStream()) {
				String page = new String(in.readAllBytes(), "UTF-8");
				assertTrue(page, page.contains("血压记录 1 次"));
				assertTrue(page, page.contains("轻度 1 次"));
				assertTrue(page, page.contains("151/95"));
			}
		} finally {
			server.stop();
		}
	}
}
