package com.garlalin.health;

import static com.garlalin.health.HealthSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.AlarmMeasureAlertActivity;
import com.garlalin.activity.SetRmindersActivity;
import com.garlalin.activity.tool.MeasureChoiceActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.receiver.CallMeasureAlarm;
import com.garlalin.receiver.JpushReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Measurement reminders: set one on two weekdays (SetRmindersActivity with its time and repeat
 * pickers: one weekly alarm per day), the alarm goes off (receiver/CallMeasureAlarm ->
 * AlarmMeasureAlertActivity); and a measurement pushed through receiver/JpushReceiver lands on its
 * monitor with the tab tip.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void reminderIsSetAndGoesOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", 1)
				.putString("patient_id", "10001").commit();
		SetRmindersActivity set = Robolectric.buildActivity(SetRmindersActivity.class,
				new Intent().putExtra("state_clock", "add_clock")).setup().get();

		set.findViewById(R.id.add_time_reminder).performClick();
		Intent timeIntent = next(set, SelectDateActivity.class);
		SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class, timeIntent).setup().get();
		picker.findViewById(R.id.right_btn).performClick();
		shadowOf(set).receiveResult(timeIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String time = ((TextView) set.findViewById(R.id.time_chose)).getText().toString();
		assertTrue(time, time.matches("\\d\\d:\\d\\d"));

		set.findViewById(R.id.add_repeat_reminder).performClick();
		Intent repeatIntent = next(set, MeasureChoiceActivity.class);
		ArrayList<MultiChoiceInfo> choices = repeatIntent.getParcelableArrayListExtra("choices");
		for (MultiChoiceInfo c : choices) {
			c.setChoice_status("星期一".equals(c.getChoice_name()) || "星期三".equals(c.getChoice_name()));
		}
		shadowOf(set).receiveResult(repeatIntent, Activity.RESULT_OK,
				new Intent().putExtra("title", "重复").putParcelableArrayListExtra("choices", choices));

		set.findViewById(R.id.right_btn).performClick();
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		List<Integer> days = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
			assertEquals(AlarmManager.INTERVAL_DAY * 7, a.interval);
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(a.triggerAtTime);
			assertEquals(time, String.format("%02d:%02d", c.get(java.util.Calendar.HOUR_OF_DAY),
					c.get(java.util.Calendar.MINUTE)));
			assertTrue(a.triggerAtTime > System.currentTimeMillis() - 60000);
			days.add(c.get(java.util.Calendar.DAY_OF_WEEK));
		}
		Collections.sort(days);
		assertEquals(java.util.Arrays.asList(java.util.Calendar.MONDAY, java.util.Calendar.WEDNESDAY), days);

		// the alarm goes off
		PendingIntent operation = scheduled.get(0).operation;
		Intent fired = shadowOf(operation).getSavedIntent();
		assertEquals(CallMeasureAlarm.class.getName(), fired.getComponent().getClassName());
		HealthSupport.clearStarted();
		new CallMeasureAlarm().onReceive(app, fired);
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmMeasureAlertActivity.class.getName(), alert.getComponent().getClassName());
		Robolectric.buildActivity(AlarmMeasureAlertActivity.class, alert).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().endsWith("请测量血压"));
	}

	@Test
	public void pushedPressureLandsOnItsMonitor() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", 1)
				.putString("patient_id", "10001").commit();
		MonitorInfo meter = new MonitorInfo();
		meter.setMonitor_id(2);
		meter.setMonitor_type("hypertension");
		meter.setDevice_class_id(2);
		meter.setAdded(true);
		meter.setLast_record("");
		MonitorDBHelper.insertMonitor("10001", meter, app);

		JSONObject push = new JSONObject().put("type", "hypertension").put("sbp", 162).put("dbp", 101)
				.put("level", 2).put("acktype_i18n", "清晨").put("monitor_id", 2).put("reported_time", 1700000000L);
		new JpushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, push.toString()));
		ShadowLooper.idleMainLooper();
		JSONObject last = new JSONObject(MonitorDBHelper.getMonitor("10001", 2, app).getLast_record());
		assertEquals(162, last.getInt("sbp"));
		assertEquals(101, last.getInt("dbp"));
		assertEquals(2, last.getInt("level"));
		assertTrue(TipDBHelper.getTip("10001", TipDBHelper.SECOND_TAB_TIP, app).getTip_value().contains("hypertension;"));
	}
}
