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

	private static Fragment fragment(Activity a, String field) throws Exception {
		java.lang.reflect.Field f = SleepBreathListActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (Fragment) f.get(a);
	}

	@Test
	public void addedRecordIsListedAndCharted() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			final SleepBreathListActivity list = Robolectric.buildActivity(SleepBreathListActivity.class,
					new Intent().putExtra("monitor_id", 4).putExtra("device_class_id", 4)).setup().get();
			final Fragment records = fragment(list, "mRecordFragment");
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
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			yesterday.set(Calendar.HOUR_OF_DAY, 22);
			yesterday.set(Calendar.MINUTE, 30);
			String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(yesterday.getTime());
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("value", start));
			add.findViewById(R.id.right_btn).performClick();
			waitFor(() -> add.isFinishing());
			assertTrue(add.isFinishing());
			assertEquals(1, user.list("new_respirator").size());
			assertEquals(12.3, user.list("new_respirator").get(0).getAsJsonObject().get("ahi_avg").getAsDouble(), 0.001);
			assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

			shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
			final ListView listView = (ListView) records.getView().findViewById(R.id.listview_sleep);
			final SleepBreathRecord[] row = new SleepBreathRecord[1];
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
			assertEquals(yesterday.getTimeInMillis() / 60000 * 60, row[0].getStart_time());
			assertEquals(2, row[0].getSource());

			list.findViewById(R.id.radio_curve).performClick();
			final Fragment curve = fragment(list, "mLineChartFragment");
			waitFor(() -> curve.getView() != null
					&& ((LineChart) curve.getView().findViewById(R.id.line_chart)).getData() != null);
			LineChart chart = (LineChart) curve.getView().findViewById(R.id.line_chart);
			java.util.List<Entry> points = chart.getData().getDataSetByIndex(0).getYVals();
			assertEquals(1, points.size());
			assertEquals(12.3f, points.get(0).getVal(), 0.001f);
			// the 7-day range ends today: yesterday is day 5 from its start
			assertEquals(5, points.get(0).getXIndex());
		} finally {
			server.stop();
		}
	}
}
