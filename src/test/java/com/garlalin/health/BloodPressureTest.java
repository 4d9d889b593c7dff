/*
 * Exercises the blood-pressure screens under Robolectric against a ServerStub: the level of a new
 * reading, the diary counts of today, the table by date range, and annotating then deleting one
 * record. Readings are either typed on the add screen or posted straight to the stub with post,
 * timed with todayAt. Screens load asynchronously, so each check follows waitFor. The private
 * fragments of BloodPressureActivity are reached by reflection.
 */
package com.garlalin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.AddBloodPressureActivity;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.bean.BloodPressureInfoRecord;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Add a blood-pressure record (AddBloodPressureActivity -> hypertension_redaction/add), then see it
 * on BloodPressureActivity's record tab (hypertension_redaction/list) with the level the server
 * computed (151/95 is mild hypertension, level 1 in tool/BloodPressureUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

	/**
	 * Polls up to 100 times with 50 ms sleeps, about 5 seconds in all, and idles the main looper
	 * each round so answers posted back to the UI thread get handled. It returns quietly on
	 * timeout, so the asserts that follow are what fail.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void addedRecordIsListedWithItsLevel() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = server.store().userByPhone("13800138000");
			// Writes the session into the androidClient preferences: user_id, patient_id, a token
			// issued by the stub, and the phone number. commit() stores it before the screen
			// starts.
			RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
					.putInt("user_id", user.userId).putString("patient_id", user.patientId)
					.putString("token", server.store().issueToken(user)).putString("phone_number", "13800138000")
					.commit();

			final AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class,
					new Intent().putExtra("reflesh", true)).setup().get();
			((EditText) add.findViewById(R.id.sbp)).setText("151");
			((EditText) add.findViewById(R.id.dbp)).setText("95");
			add.findViewById(R.id.right_btn).performClick();
			// Waits for both the stored reading and the tip dialog, because the level the dialog
			// shows comes from the server's answer.
			waitFor(() -> user.list("hypertension").size() > 0 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
					&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tip_title) != null);
			assertEquals(1, user.list("hypertension").size());
			android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertNotNull(tip);
			assertEquals("轻度", ((android.widget.TextView) tip.findViewById(R.id.tip_title)).getText().toString());
			tip.findViewById(R.id.got_it).performClick();
			// Dismissing the tip with got_it is what starts BloodPressureActivity on its record
			// tab ("FLAG" is "record").
			Intent next = shadowOf(add).getNextStartedActivity();
			assertEquals(BloodPressureActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("record", next.getStringExtra("FLAG"));

			final Activity bp = Robolectric.buildActivity(BloodPressureActivity.class, next).setup().get();
			// bloodPressureRecordFragment is private, so reflection reads it; renaming that field
			// breaks this test and oneRecordIsAnnotatedThenDeleted.
			java.lang.reflect.Field field = BloodPressureActivity.class.getDeclaredField("bloodPressureRecordFragment");
			field.setAccessible(true);
			final Fragment fragment = (Fragment) field.get(bp);
			final ListView[] list = new ListView[1];
			waitFor(() -> {
				list[0] = fragment.getView() == null ? null
						: (ListView) fragment.getView().findViewById(R.id.blood_pressure_record_list);
				// A count above 2 is the sign the records arrived. The adapter holds other items
				// beside BloodPressureInfoRecord rows, so the loop below keeps only records.
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 2;
			});
			BloodPressureInfoRecord row = null;
			// Keeps the last record found; with a single reading there is only one.
			for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
				if (list[0].getAdapter().getItem(i) instanceof BloodPressureInfoRecord) {
					row = (BloodPressureInfoRecord) list[0].getAdapter().getItem(i);
				}
			}
			assertNotNull(row);
			assertEquals(151, row.getSbp());
			assertEquals(95, row.getDbp());
			assertEquals(1, row.getLevel());
		} finally {
			server.stop();
		}
	}
	/** Posts a reading as the add screen does (hypertension_redaction/add), at the given time. */
	private static void post(ServerStub server, Store.User user, int sbp, int dbp, long seconds) throws Exception {
		// Skips the UI and posts the body the add screen sends: sbp, dbp and reported_time in
		// seconds. It authenticates with the patient id and the token stored in the androidClient
		// preferences, so the user must be signed in first; a missing token sends "".
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				server.getUrl() + "/api/v4/hypertension_redaction/add").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", RuntimeEnvironment.getApplication()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("token", ""));
		c.getOutputStream().write(("{\"record\":{\"sbp\":" + sbp + ",\"dbp\":" + dbp + ",\"reported_time\":" + seconds
				+ "}}").getBytes("UTF-8"));
		// Reading the status code completes the request. A non-200 answer fails the test here
		// rather than in a later wait.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	/**
	 * Moves the date first, then sets the clock, so todayAt(-1, 7, 0) is yesterday at 07:00:00.
	 * Milliseconds keep their current value but are dropped by the integer division to seconds.
	 */
	private static long todayAt(int days, int hour, int minute) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		c.set(java.util.Calendar.HOUR_OF_DAY, hour);
		c.set(java.util.Calendar.MINUTE, minute);
		c.set(java.util.Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Throws if the fragment has no view yet, so waits check getView() before calling it.
	 */
	private static String text(Fragment f, int id) {
		return ((android.widget.TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void diaryCountsTodaysReadings() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// 150/95 at 07:30 counts as a morning reading and as unsatisfactory; 118/76 at 20:00
			// is neither. That gives a day count of 2, a morning count of 1 and one unsatisfactory
			// reading. The fields show "--" until data arrives.
			post(server, user, 150, 95, todayAt(0, 7, 30));
			post(server, user, 118, 76, todayAt(0, 20, 0));
			final Activity bp = Robolectric.buildActivity(BloodPressureActivity.class,
					new Intent().putExtra("FLAG", "bloodpress")).setup().get();
			java.lang.reflect.Field field = BloodPressureActivity.class.getDeclaredField("bloodPressureScheduleFragment");
			field.setAccessible(true);
			final Fragment diary = (Fragment) field.get(bp);
			waitFor(() -> diary.getView() != null && !"--".equals(text(diary, R.id.morning_day_count)));
			assertEquals("2", text(diary, R.id.morning_day_count));
			assertEquals("1", text(diary, R.id.morning_day_morning_count));
			assertEquals("150/95", text(diary, R.id.morning_day_high_max));
			assertEquals("1", text(diary, R.id.morning_day_unsatisfy_count));

			// The day diary has its own fields, again "--" until loaded. Its week max and min come
			// from the same two readings.
			diary.getView().findViewById(R.id.day_diary).performClick();
			waitFor(() -> !"--".equals(text(diary, R.id.day_day_count)));
			assertEquals("2", text(diary, R.id.day_day_count));
			assertEquals("150/95", text(diary, R.id.day_week_max));
			assertEquals("118/76", text(diary, R.id.day_week_min));
			assertEquals("1", text(diary, R.id.day_day_unsatisfy_count));
		} finally {
			server.stop();
		}
	}

	@Test
	public void tableShowsTheDaysOfTheRange() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// Yesterday gets a morning and an evening reading. The reading 20 days back falls
			// outside the range first shown, so one row is expected at first.
			post(server, user, 132, 85, todayAt(-1, 7, 0));
			post(server, user, 128, 80, todayAt(-1, 21, 0));
			post(server, user, 145, 92, todayAt(-20, 8, 0));
			BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class,
					new Intent().putExtra("FLAG", "record")).setup().get();
			// nothing opens the table fragment: it is put on its declared host
			final com.garlalin.fragment.BloodPressureTableFragment table = new com.garlalin.fragment.BloodPressureTableFragment();
			// executePendingTransactions runs the add at once, so the table has a view for
			// findViewById below.
			bp.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, table).commit();
			bp.getSupportFragmentManager().executePendingTransactions();
			final ListView list = (ListView) table.getView().findViewById(R.id.blood_pressure_table_list);
			waitFor(() -> rows(list).size() > 0);
			java.util.List<com.garlalin.bean.BloodPressureTableInfo> shown = rows(list);
			assertEquals(1, shown.size());
			assertEquals(132, shown.get(0).getMorning().getSbp());
			assertEquals(128, shown.get(0).getDay().getSbp());
			// The row is rendered at getHeaderViewsCount(), which skips any header so the first
			// data row is the one drawn.
			android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			assertEquals("132/85mmHg", ((android.widget.TextView) row.findViewById(R.id.morning_blood_pressure)).getText().toString());
			assertEquals("128/80mmHg", ((android.widget.TextView) row.findViewById(R.id.day_blood_pressure)).getText().toString());

			// a start date 25 days back brings in the older day too, newest first
			HealthSupport.clearStarted();
			table.getView().findViewById(R.id.startdate_bt).performClick();
			Intent pick = HealthSupport.next(bp, com.garlalin.activity.tool.SelectDateActivity.class);
			String start = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(todayAt(-25, 0, 0) * 1000));
			// The date pick comes back as name "start_time" with a yyyy-MM-dd value 25 days ago,
			// which covers the reading at day -20.
			shadowOf(bp).receiveResult(pick, Activity.RESULT_OK,
					new Intent().putExtra("name", "start_time").putExtra("value", start));
			waitFor(() -> rows(list).size() == 2);
			shown = rows(list);
			assertEquals(2, shown.size());
			// Rows are newest first. The older day had only a morning reading, so its day slot is
			// null.
			assertEquals(145, shown.get(1).getMorning().getSbp());
			assertEquals(null, shown.get(1).getDay());
		} finally {
			server.stop();
		}
	}

	/**
	 * A null adapter gives an empty list, so waits can call this before the list is set up.
	 */
	private static java.util.List<com.garlalin.bean.BloodPressureTableInfo> rows(ListView list) {
		java.util.List<com.garlalin.bean.BloodPressureTableInfo> out = new java.util.ArrayList<com.garlalin.bean.BloodPressureTableInfo>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof com.garlalin.bean.BloodPressureTableInfo) {
				out.add((com.garlalin.bean.BloodPressureTableInfo) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	@Test
	public void oneRecordIsAnnotatedThenDeleted() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// Posted at 00:05 today, so it falls among today's records.
			post(server, user, 138, 88, todayAt(0, 0, 5));
			BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class,
					new Intent().putExtra("FLAG", "record")).setup().get();
			java.lang.reflect.Field field = BloodPressureActivity.class.getDeclaredField("bloodPressureRecordFragment");
			field.setAccessible(true);
			final Fragment fragment = (Fragment) field.get(bp);
			final ListView[] list = new ListView[1];
			waitFor(() -> {
				list[0] = fragment.getView() == null ? null
						: (ListView) fragment.getView().findViewById(R.id.blood_pressure_record_list);
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 2;
			});
			int position = -1;
			for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
				if (list[0].getAdapter().getItem(i) instanceof BloodPressureInfoRecord) {
					position = i;
				}
			}
			HealthSupport.clearStarted();
			// position is the adapter position of the record, so the item click opens
			// BloodPressureDetailActivity for it.
			list[0].performItemClick(null, position, 0);
			Intent open = HealthSupport.next(bp, com.garlalin.activity.BloodPressureDetailActivity.class);

			final Activity detail = Robolectric.buildActivity(com.garlalin.activity.BloodPressureDetailActivity.class, open).setup().get();
			assertTrue(((android.widget.TextView) detail.findViewById(R.id.blood_pressure_value)).getText().toString().contains("138"));
			((EditText) detail.findViewById(R.id.remarks)).setText("饭后测量");
			detail.findViewById(R.id.right_btn).performClick();
			waitFor(() -> detail.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
			// The remark is checked in the reading the stub stores, under "comment".
			assertEquals("饭后测量", user.list("hypertension").get(0).getAsJsonObject().get("comment").getAsString());

			// A second detail screen from the same Intent shows the record again. Delete is
			// confirmed with the ok button of the latest dialog, after which the stub holds no
			// readings.
			final Activity again = Robolectric.buildActivity(com.garlalin.activity.BloodPressureDetailActivity.class, open).setup().get();
			again.findViewById(R.id.delete).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			waitFor(() -> again.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
			assertEquals(0, user.list("hypertension").size());
		} finally {
			server.stop();
		}
	}
}
