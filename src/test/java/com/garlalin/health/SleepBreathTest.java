/*
 * Exercises SleepBreathListActivity against a ServerStub whose Store.User lists are both seeded
 * and inspected. addRecord writes records straight into the user's "new_respirator" list, and the
 * tests then check the records tab (mRecordFragment), the chart tab (mLineChartFragment), binding
 * a ventilator by serial, and deleting from the detail screen. The fragments are private fields
 * reached by reflection. Loaded data arrives asynchronously, so each check is preceded by waitFor
 * on the view state it needs, and every test stops the server in finally.
 */
package com.garlalin.health;

import static com.garlalin.health.HealthSupport.next;
import static com.garlalin.health.HealthSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.AddSleepBreathActivity;
import com.garlalin.activity.SleepBreathListActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.SleepBreathRecord;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sleep breathing: add a record by hand from the records tab of SleepBreathListActivity
 * (AddSleepBreathActivity -> respirators/create_record), see it listed (respirators/records) and
 * as a point of the AHI curve (respirators/charts) on the chart tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepBreathTest {

	/**
	 * Reads a field declared on SleepBreathListActivity by name. A misspelt name throws
	 * NoSuchFieldException, and a field that is not a Fragment throws ClassCastException; either
	 * one fails the test.
	 */
	private static Fragment fragment(Activity a, String field) throws Exception {
		java.lang.reflect.Field f = SleepBreathListActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Fragment) f.get(a);
	}

	/**
	 * Adds a record by hand and follows it through the server list, the records tab and the chart
	 * tab.
	 */
	@Test
	public void addedRecordIsListedAndCharted() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			final SleepBreathListActivity list = Robolectric.buildActivity(SleepBreathListActivity.class,
					new Intent().putExtra("monitor_id", 4).putExtra("device_class_id", 3)).setup().get();
			final Fragment records = fragment(list, "mRecordFragment");
			// With no records yet the records fragment shows error_text. Waiting for it also makes
			// sure the first load is over before a record is added.
			waitFor(() -> records.getView() != null
					&& records.getView().findViewById(R.id.error_text).getVisibility() == android.view.View.VISIBLE);
			assertEquals(android.view.View.VISIBLE, records.getView().findViewById(R.id.error_text).getVisibility());

			records.getView().findViewById(R.id.add_breath).performClick();
			Intent addIntent = next(list, AddSleepBreathActivity.class);
			AddSleepBreathActivity add = Robolectric.buildActivity(AddSleepBreathActivity.class, addIntent).setup().get();
			((EditText) add.findViewById(R.id.ahi_value)).setText("12.34");
			((EditText) add.findViewById(R.id.single_use_time)).setText("7.5");
			((EditText) add.findViewById(R.id.single_average_pressure)).setText("9.2");
			((EditText) add.findViewById(R.id.single_average_air_leakage)).setText("20");
			add.findViewById(R.id.start_time).performClick();
			Intent pick = next(add, SelectDateActivity.class);
			// The start is yesterday at 22:30 local time, formatted the way the picker answers
			// ("yyyy-MM-dd HH:mm"), so seconds are dropped.
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			yesterday.set(Calendar.HOUR_OF_DAY, 22);
			yesterday.set(Calendar.MINUTE, 30);
			String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(yesterday.getTime());
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("value", start));
			add.findViewById(R.id.right_btn).performClick();
			// Saving goes through the server, so the screen only finishes after the reply is back.
			waitFor(() -> add.isFinishing());
			assertTrue(add.isFinishing());
			assertEquals(1, user.list("new_respirator").size());
			// The entered "12.34" is kept as 12.3, so the AHI reaches the server with one decimal
			// place.
			assertEquals(12.3, user.list("new_respirator").get(0).getAsJsonObject().get("ahi_avg").getAsDouble(), 0.001);
			assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

			// The add screen's result is relayed to the list using the intent the list started,
			// after which the records tab is expected to reload.
			shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
			final ListView listView = (ListView) records.getView().findViewById(R.id.listview_sleep);
			final SleepBreathRecord[] row = new SleepBreathRecord[1];
			// Every adapter item is scanned because the list also holds rows that are not records.
			// The last SleepBreathRecord found is kept, and the wait ends once one exists.
			waitFor(() -> {
				for (int i = 0; i < listView.getAdapter().getCount(); i++) {
					if (listView.getAdapter().getItem(i) instanceof SleepBreathRecord) {
						row[0] = (SleepBreathRecord) listView.getAdapter().getItem(i);
					}
				}
				return row[0] != null;
			});
			assertEquals(12.3f, row[0].getAhi_avg(), 0.001f);
			assertEquals(7.5f, row[0].getSingle_use_time(), 0.001f);
			// start_time is in seconds, floored to the minute. For example, 120,000,500 ms / 60000
			// gives 2000 minutes, and * 60 gives 120,000 s.
			assertEquals(yesterday.getTimeInMillis() / 60000 * 60, row[0].getStart_time());
			// A record added on this screen carries source 2, while addRecord seeds records with
			// source 1.
			assertEquals(2, row[0].getSource());

			list.findViewById(R.id.radio_curve).performClick();
			final Fragment curve = fragment(list, "mLineChartFragment");
			// The chart tab loads its own data, so the test waits until the LineChart has data
			// before reading it.
			waitFor(() -> curve.getView() != null
					&& ((LineChart) curve.getView().findViewById(R.id.line_chart)).getData() != null);
			LineChart chart = (LineChart) curve.getView().findViewById(R.id.line_chart);
			java.util.List<Entry> points = chart.getData().getDataSetByIndex(0).getYVals();
			// With one record the AHI set has exactly one point, and its value is the stored 12.3
			// rather than the typed 12.34.
			assertEquals(1, points.size());
			assertEquals(12.3f, points.get(0).getVal(), 0.001f);
			// the 7-day range ends today: yesterday is day 5 from its start
			assertEquals(5, points.get(0).getXIndex());
		} finally {
			server.stop();
		}
	}

	/** A record as the server keeps one (SleepApi), started daysAgo days back at 22:00. */
	private static long addRecord(Store.User user, int daysAgo, float ahi, float p, float leak) {
		// The start is daysAgo days back at 22:00:00 local time, in seconds. end_time is seven
		// hours later (start + 25,200), and timestamp equals start.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 22);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long start = c.getTimeInMillis() / 1000;
		// The id is the list size plus one, and the "counters" entry is set to it, so records
		// added in turn get ids 1, 2, 3.
		int id = user.list("new_respirator").size() + 1;
		user.object("counters").addProperty("new_respirator", id);
		user.list("new_respirator").add(com.garlalin.server.stub.Json.obj("id", id, "ahi_avg", ahi, "p_avg", p,
				"leak_avg", leak, "single_use_time", 7, "comment", "", "start_time", start, "end_time",
				start + 7 * 3600, "source", 1, "timestamp", start));
		// Returns the start in seconds.
		return start;
	}

	/**
	 * Opens the list for monitor 4 with the given device_class_id, passing bound under the extra
	 * "deviceDind". Class 3 with false is the case that shows the bind button.
	 */
	private static SleepBreathListActivity openList(int classId, boolean bound) {
		return Robolectric.buildActivity(SleepBreathListActivity.class, new Intent().putExtra("monitor_id", 4)
				.putExtra("device_class_id", classId).putExtra("deviceDind", bound)).setup().get();
	}

	/**
	 * The scanner is never run. Its reply is fed back with the serial under "SCAN_RESULT", after
	 * which the button must hide, the server must hold the serial, and local monitor 4 must be
	 * marked bound.
	 */
	@Test
	public void ventilatorIsBoundByTypedSerial() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			SleepBreathListActivity list = openList(3, false);
			android.widget.Button bind = (android.widget.Button) list.findViewById(R.id.right_btn);
			assertEquals("绑定呼吸机", bind.getText().toString());
			// Cleared before the click, so next finds the scan screen this click started.
			HealthSupport.clearStarted();
			bind.performClick();
			Intent scan = next(list, com.garlalin.zxing.CaptureActivity.class);
			// The bind button starts CaptureActivity with scan_type "device".
			assertEquals("device", scan.getStringExtra("scan_type"));
			shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "F000000000000031"));
			// Binding waits on the server's reply, which is why the button's GONE state is polled.
			waitFor(() -> bind.getVisibility() == android.view.View.GONE);
			assertEquals(android.view.View.GONE, bind.getVisibility());
			assertEquals("F000000000000031",
					user.object("devices").getAsJsonObject("new_respirator").get("device_sn").getAsString());
			com.garlalin.bean.MonitorInfo m = com.garlalin.database.MonitorDBHelper.getMonitor(user.patientId, 4, list);
			assertTrue(m.isDevice_binded());
		} finally {
			server.stop();
		}
	}

	/**
	 * Records are seeded 3, 1 and 9 days back. The one 9 days back is outside the 7-day window, so
	 * each curve has two points: 3 days back at x 3 and 1 day back at x 5, today being x 6.
	 */
	@Test
	public void curveShowsPressureAndLeak() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			addRecord(user, 3, 10f, 8.5f, 20f);
			addRecord(user, 1, 12f, 9.5f, 31f);
			addRecord(user, 9, 30f, 15f, 50f); // before the 7-day range
			SleepBreathListActivity list = openList(3, true);
			list.findViewById(R.id.radio_curve).performClick();
			final Fragment curve = fragment(list, "mLineChartFragment");
			waitFor(() -> curve.getView() != null
					&& ((LineChart) curve.getView().findViewById(R.id.line_chart)).getData() != null);
			final LineChart chart = (LineChart) curve.getView().findViewById(R.id.line_chart);
			// The curve opens on AHI, and the search button's option list switches the plotted
			// quantity.
			assertEquals("AHI", chart.getData().getDataSetByIndex(0).getLabel());

			String[] labels = { "压力", "漏气量" };
			float[][] values = { { 8.5f, 9.5f }, { 20f, 31f } };
			for (int t = 0; t < 2; t++) {
				curve.getView().findViewById(R.id.search).performClick();
				java.lang.reflect.Field f = curve.getClass().getDeclaredField("listView");
				f.setAccessible(true);
				ListView options = (ListView) f.get(curve);
				// Options 1 and 2 are picked in turn. Each pick must relabel data set 0 as "压力"
				// and then "漏气量" and load that quantity's values.
				options.performItemClick(null, t + 1, t + 1);
				final String label = labels[t];
				// The relabel arrives asynchronously, and the points are read only after the label
				// matches.
				waitFor(() -> label.equals(chart.getData().getDataSetByIndex(0).getLabel()));
				java.util.List<Entry> points = chart.getData().getDataSetByIndex(0).getYVals();
				assertEquals(label, chart.getData().getDataSetByIndex(0).getLabel());
				assertEquals(2, points.size());
				// Points run oldest first: 8.5 / 20 from 3 days back, then 9.5 / 31 from 1 day
				// back.
				assertEquals(values[t][0], points.get(0).getVal(), 0.001f);
				assertEquals(3, points.get(0).getXIndex());
				assertEquals(values[t][1], points.get(1).getVal(), 0.001f);
				assertEquals(5, points.get(1).getXIndex());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Deletes the newer of two seeded records from its detail screen. Both the server list and the
	 * records tab must drop to one record.
	 */
	@Test
	public void recordIsDeleted() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			addRecord(user, 2, 10f, 8f, 20f);
			addRecord(user, 1, 14f, 9f, 25f);
			SleepBreathListActivity list = openList(3, true);
			final Fragment records = fragment(list, "mRecordFragment");
			final ListView listView = (ListView) records.getView().findViewById(R.id.listview_sleep);
			// rows counts records only, so 2 means both seeded records are listed, whatever header
			// rows surround them.
			waitFor(() -> rows(listView) == 2);
			HealthSupport.clearStarted();
			// row 1 follows the blank header: the newest record
			listView.performItemClick(null, 1, 1);
			Intent open = HealthSupport.next(list, com.garlalin.activity.SleepBreathRecordActivity.class);
			com.garlalin.activity.SleepBreathRecordActivity detail = Robolectric
					.buildActivity(com.garlalin.activity.SleepBreathRecordActivity.class, open).setup().get();
			// The detail screen gets the record as the parcelable "sleep_breath". AHI 14 is the
			// record seeded 1 day back.
			assertEquals(14f, ((SleepBreathRecord) open.getParcelableExtra("sleep_breath")).getAhi_avg(), 0.001f);
			detail.findViewById(R.id.btn_delete).performClick();
			// Delete asks for confirmation in a dialog, and only the ok button sends the delete.
			android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			dlg.findViewById(R.id.ok).performClick();
			waitFor(() -> detail.isFinishing());
			assertTrue(detail.isFinishing());
			assertEquals(1, user.list("new_respirator").size());
			// What remains on the server is the older record, with AHI 10.
			assertEquals(10f, user.list("new_respirator").get(0).getAsJsonObject().get("ahi_avg").getAsFloat(), 0.001f);

			// Relaying the detail screen's result is what prompts the list to reload, after which
			// a single row is awaited.
			shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
			waitFor(() -> rows(listView) == 1);
			assertEquals(1, rows(listView));
		} finally {
			server.stop();
		}
	}

	/**
	 * Counts only SleepBreathRecord items and skips other rows such as the blank header. A null
	 * adapter counts as 0, so waitFor can poll before the list has its adapter.
	 */
	private static int rows(ListView listView) {
		int n = 0;
		for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
			if (listView.getAdapter().getItem(i) instanceof SleepBreathRecord) {
				n++;
			}
		}
		return n;
	}
}
