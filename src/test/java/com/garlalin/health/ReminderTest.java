/*
 * Drives the reminder and push features under Robolectric. Each test first seeds the
 * "androidClient" preferences with user_id 1 and patient_id "10001". It then clicks through the
 * screens and hands each screen the reply a picker would send, using shadowOf(...).receiveResult.
 * Alarm checks read the ShadowAlarmManager's scheduled list. Push checks call
 * JpushReceiver.onReceive directly and idle the main looper before reading MonitorDBHelper and
 * TipDBHelper. The helpers chooseTime, chooseDays, openSet, back and row chain together so that
 * one test can add, switch, edit and delete a reminder from RmindersListActivity. The last test
 * runs against a ServerStub and MainActivity and stops the server in finally.
 */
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

	/**
	 * Unlike the helper-based test below, this one runs the real SelectDateActivity and accepts
	 * whatever time it confirms by default. Only the shape of that time is known, so the shown
	 * text is kept and later compared with each alarm's hour and minute.
	 */
	@Test
	public void reminderIsSetAndGoesOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so both values are stored before the first activity is
		// built on the next line.
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", 1)
				.putString("patient_id", "10001").commit();
		// setup() takes the activity through create, start and resume, so the click listeners used
		// below are already attached.
		SetRmindersActivity set = Robolectric.buildActivity(SetRmindersActivity.class,
				new Intent().putExtra("state_clock", "add_clock")).setup().get();

		set.findViewById(R.id.add_time_reminder).performClick();
		// The intent from next is later passed to receiveResult, which Robolectric matches against
		// the intents started for result to recover the request code. It must therefore be the
		// very intent set started, not a copy.
		Intent timeIntent = next(set, SelectDateActivity.class);
		SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class, timeIntent).setup().get();
		picker.findViewById(R.id.right_btn).performClick();
		// The picker's own result code and result intent are relayed, so time_chose shows exactly
		// the default the picker confirmed when right_btn was clicked.
		shadowOf(set).receiveResult(timeIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String time = ((TextView) set.findViewById(R.id.time_chose)).getText().toString();
		// Only the HH:mm shape is asserted because the default time is not fixed. For example
		// "07:05" passes and "7:05" fails.
		assertTrue(time, time.matches("\\d\\d:\\d\\d"));

		set.findViewById(R.id.add_repeat_reminder).performClick();
		Intent repeatIntent = next(set, MeasureChoiceActivity.class);
		// The list comes from the intent set sent, so the flags are edited on the very entries the
		// screen offered.
		ArrayList<MultiChoiceInfo> choices = repeatIntent.getParcelableArrayListExtra("choices");
		for (MultiChoiceInfo c : choices) {
			// Exactly the two named entries end up true and every other entry is forced false, so
			// no earlier selection survives.
			c.setChoice_status("星期一".equals(c.getChoice_name()) || "星期三".equals(c.getChoice_name()));
		}
		// The edited list goes back under the same "choices" key, together with a "title" extra.
		shadowOf(set).receiveResult(repeatIntent, Activity.RESULT_OK,
				new Intent().putExtra("title", "重复").putParcelableArrayListExtra("choices", choices));

		set.findViewById(R.id.right_btn).performClick();
		// Saving has to finish the screen with RESULT_OK before the alarms are inspected.
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Two chosen days give two alarms, one per weekday, rather than one alarm that covers both
		// days.
		assertEquals(2, scheduled.size());
		List<Integer> days = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
			// Each alarm repeats weekly. INTERVAL_DAY is 86,400,000 ms, so the interval must be
			// 604,800,000 ms.
			assertEquals(AlarmManager.INTERVAL_DAY * 7, a.interval);
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(a.triggerAtTime);
			assertEquals(time, String.format("%02d:%02d", c.get(java.util.Calendar.HOUR_OF_DAY),
					c.get(java.util.Calendar.MINUTE)));
			// The first trigger may lie at most 60000 ms (one minute) before now, so an alarm left
			// on an already past day fails.
			assertTrue(a.triggerAtTime > System.currentTimeMillis() - 60000);
			days.add(c.get(java.util.Calendar.DAY_OF_WEEK));
		}
		Collections.sort(days);
		// Sorting removes any dependence on scheduling order. Calendar.MONDAY (2) sorts before
		// Calendar.WEDNESDAY (4).
		assertEquals(java.util.Arrays.asList(java.util.Calendar.MONDAY, java.util.Calendar.WEDNESDAY), days);

		// the alarm goes off
		PendingIntent operation = scheduled.get(0).operation;
		// getSavedIntent returns the Intent wrapped in the PendingIntent, which is what would be
		// broadcast when the alarm fires. Only the first alarm is exercised.
		Intent fired = shadowOf(operation).getSavedIntent();
		assertEquals(CallMeasureAlarm.class.getName(), fired.getComponent().getClassName());
		// Cleared before onReceive, so the started activity read two lines down is one launched by
		// the receiver.
		HealthSupport.clearStarted();
		new CallMeasureAlarm().onReceive(app, fired);
		// The receiver was given the application context, so its start is read from the
		// application's shadow and not from an activity's.
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmMeasureAlertActivity.class.getName(), alert.getComponent().getClassName());
		Robolectric.buildActivity(AlarmMeasureAlertActivity.class, alert).setup();
		// The alert screen shows a dialog, and its content text must end with the prompt to
		// measure blood pressure.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().endsWith("请测量血压"));
	}

	/**
	 * A hypertension push for monitor 2 must replace that monitor's empty last_record with JSON
	 * holding the pushed sbp, dbp and level. It must also put "hypertension;" into the second tab
	 * tip.
	 */
	@Test
	public void pushedPressureLandsOnItsMonitor() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", 1)
				.putString("patient_id", "10001").commit();
		// The monitor is stored locally first, with an empty last_record, so any JSON found there
		// afterwards can only come from the push naming monitor_id 2.
		MonitorInfo meter = new MonitorInfo();
		meter.setMonitor_id(2);
		meter.setMonitor_type("hypertension");
		meter.setDevice_class_id(2);
		meter.setAdded(true);
		meter.setLast_record("");
		MonitorDBHelper.insertMonitor("10001", meter, app);

		JSONObject push = new JSONObject().put("type", "hypertension").put("sbp", 162).put("dbp", 101)
				.put("level", 2).put("acktype_i18n", "清晨").put("monitor_id", 2).put("reported_time", 1700000000L);
		// The custom fields travel as one JSON string under JPushInterface.EXTRA_EXTRA on an
		// ACTION_MESSAGE_RECEIVED intent.
		new JpushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, push.toString()));
		// Idling the main looper runs any tasks onReceive posted to the main thread, so the reads
		// below see their effect.
		ShadowLooper.idleMainLooper();
		JSONObject last = new JSONObject(MonitorDBHelper.getMonitor("10001", 2, app).getLast_record());
		assertEquals(162, last.getInt("sbp"));
		assertEquals(101, last.getInt("dbp"));
		assertEquals(2, last.getInt("level"));
		// contains is used rather than equals because the tip holds type names that each end in
		// ';', as the two-push test shows.
		assertTrue(TipDBHelper.getTip("10001", TipDBHelper.SECOND_TAB_TIP, app).getTip_value().contains("hypertension;"));
	}

	/** Chooses the given days in the repeat picker that set opened. */
	private static void chooseDays(SetRmindersActivity set, String... days) {
		// Names are matched exactly against each choice_name. A name that is not among the choices
		// selects nothing, and every unnamed day is switched off, so an edit replaces the earlier
		// days instead of adding to them.
		set.findViewById(R.id.add_repeat_reminder).performClick();
		Intent repeatIntent = next(set, MeasureChoiceActivity.class);
		ArrayList<MultiChoiceInfo> choices = repeatIntent.getParcelableArrayListExtra("choices");
		List<String> wanted = java.util.Arrays.asList(days);
		for (MultiChoiceInfo c : choices) {
			c.setChoice_status(wanted.contains(c.getChoice_name()));
		}
		shadowOf(set).receiveResult(repeatIntent, Activity.RESULT_OK,
				new Intent().putExtra("title", "重复").putParcelableArrayListExtra("choices", choices));
	}

	/**
	 * No SelectDateActivity is run here. The reply is built by hand with the wanted time under
	 * "value", for example "07:30".
	 */
	private static void chooseTime(SetRmindersActivity set, String time) {
		set.findViewById(R.id.add_time_reminder).performClick();
		shadowOf(set).receiveResult(next(set, SelectDateActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("value", time));
	}

	/** The screen list opened for request, run to its result, which list receives. */
	private static SetRmindersActivity openSet(com.garlalin.activity.RmindersListActivity list) {
		// set is built from the intent that list started, so set.getIntent() is that request
		// intent, and back() depends on it.
		Intent i = next(list, SetRmindersActivity.class);
		return Robolectric.buildActivity(SetRmindersActivity.class, i).setup().get();
	}

	/**
	 * Relays set's result to list, keyed by set.getIntent(). This only works for a set made by
	 * openSet, and only once set has finished, which the assertion checks.
	 */
	private static void back(com.garlalin.activity.RmindersListActivity list, SetRmindersActivity set) {
		assertTrue(set.isFinishing());
		shadowOf(list).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
	}

	private static String row(android.widget.ListView listView) {
		// Renders row 0 afresh with a null convertView, so the text reflects the adapter's data at
		// call time. The result is the time and the repeat text joined by one space, as in "07:30
		// 每周：一，三".
		android.view.View v = listView.getAdapter().getView(0, null, listView);
		return ((TextView) v.findViewById(R.id.remind_time)).getText() + " "
				+ ((TextView) v.findViewById(R.id.repeat_name)).getText();
	}

	/**
	 * One reminder goes through its whole life. The alarm count after each step shows alarms being
	 * replaced rather than piling up: 2 after adding, 0 and then 2 from the switch, 5 after the
	 * edit and 0 after the delete.
	 */
	@Test
	public void reminderIsEditedSwitchedOffAndDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", 1)
				.putString("patient_id", "10001").commit();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		com.garlalin.activity.RmindersListActivity list = Robolectric
				.buildActivity(com.garlalin.activity.RmindersListActivity.class).setup().get();
		android.widget.ListView listView = (android.widget.ListView) list.findViewById(R.id.choice_list);
		// With no reminders the no_set_remind view is visible. The end of the test checks that it
		// returns after the delete.
		assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.no_set_remind).getVisibility());

		// add one on Monday and Wednesday at 07:30
		list.findViewById(R.id.btn_set_remind).performClick();
		SetRmindersActivity set = openSet(list);
		chooseTime(set, "07:30");
		chooseDays(set, "星期一", "星期三");
		set.findViewById(R.id.right_btn).performClick();
		back(list, set);
		assertEquals("07:30 每周：一，三", row(listView));
		// Adding through the list schedules one alarm per chosen day, exactly as in the first
		// test.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// the row's switch turns its alarms off and on again
		android.view.View item = listView.getAdapter().getView(0, null, listView);
		// The same row view, made once, takes both clicks, so the second click acts on the state
		// the first one left.
		item.findViewById(R.id.choice_status).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		item.findViewById(R.id.choice_status).performClick();
		assertEquals(2, alarms.getScheduledAlarms().size());

		// edit: 08:00 on workdays
		listView.performItemClick(null, 0, 0);
		set = openSet(list);
		assertEquals("07:30", ((TextView) set.findViewById(R.id.time_chose)).getText().toString());
		chooseTime(set, "08:00");
		chooseDays(set, "星期一", "星期二", "星期三", "星期四", "星期五");
		set.findViewById(R.id.right_btn).performClick();
		back(list, set);
		// Monday to Friday is summarised as a workday label rather than five day names.
		assertEquals("08:00 每周：工作日", row(listView));
		// The edit leaves exactly five alarms, not 2 + 5, so the old two were cancelled. Each
		// alarm must now trigger at hour 8.
		assertEquals(5, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis(a.triggerAtTime);
			assertEquals(8, c.get(java.util.Calendar.HOUR_OF_DAY));
		}

		// delete
		listView.performItemClick(null, 0, 0);
		set = openSet(list);
		// Deleting also finishes the screen. Its result reaches the list through back(), after
		// which no alarm remains.
		set.findViewById(R.id.delete_reminder).performClick();
		back(list, set);
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.no_set_remind).getVisibility());
	}

	/**
	 * Takes the same path as pushedPressureLandsOnItsMonitor, a direct onReceive followed by a
	 * main-looper idle, so callers can read the database right after it returns.
	 */
	private static void push(Context app, JSONObject extra) {
		new JpushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Two monitor types are pushed in turn. The tip grows in arrival order, "glucose;" then
	 * "glucose;respirator;", and the second push must leave the first monitor's record unchanged.
	 */
	@Test
	public void pushedGlucoseAndRespiratorLandOnTheirMonitors() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", 1)
				.putString("patient_id", "10001").commit();
		for (int id : new int[] { 1, 4 }) {
			MonitorInfo m = new MonitorInfo();
			m.setMonitor_id(id);
			// Monitor 4 is stored with type "new_respirator" while its push says "respirator". The
			// record still lands by monitor_id, and the tip uses the pushed type.
			m.setMonitor_type(id == 1 ? "glucose" : "new_respirator");
			m.setDevice_class_id(id);
			m.setAdded(true);
			m.setLast_record("");
			MonitorDBHelper.insertMonitor("10001", m, app);
		}

		push(app, new JSONObject().put("type", "glucose").put("value", 8.6).put("level", 3).put("acktype", "after_lunch")
				.put("acktype_i18n", "午餐后").put("monitor_id", 1).put("reported_time", 1700000000L));
		JSONObject glucose = new JSONObject(MonitorDBHelper.getMonitor("10001", 1, app).getLast_record());
		assertEquals(8.6, glucose.getDouble("value"), 0.001);
		assertEquals(3, glucose.getInt("level"));
		assertEquals("午餐后", glucose.getString("acktype_i18n"));
		// The pushed reported_time is stored under the key "timestamp".
		assertEquals(1700000000L, glucose.getLong("timestamp"));
		assertEquals("glucose;", TipDBHelper.getTip("10001", TipDBHelper.SECOND_TAB_TIP, app).getTip_value());

		push(app, new JSONObject().put("type", "respirator").put("ahi_avg", 6.5).put("p_avg", 10.2).put("leak_avg", 18)
				.put("single_use_time", 7.5).put("monitor_id", 4).put("start_time", 1700003600L));
		JSONObject breath = new JSONObject(MonitorDBHelper.getMonitor("10001", 4, app).getLast_record());
		assertEquals(6.5, breath.getDouble("ahi_avg"), 0.001);
		assertEquals(10.2, breath.getDouble("p_avg"), 0.001);
		// For the respirator push, start_time keeps its own key.
		assertEquals(1700003600L, breath.getLong("start_time"));
		assertEquals("glucose;respirator;", TipDBHelper.getTip("10001", TipDBHelper.SECOND_TAB_TIP, app).getTip_value());
		// the glucose reading is untouched
		assertEquals(8.6, new JSONObject(MonitorDBHelper.getMonitor("10001", 1, app).getLast_record()).getDouble("value"), 0.001);
	}

	/**
	 * Signs in against a ServerStub and opens MainActivity with init_tag 2. Two pushes must show
	 * the badge on child 2 of frame_tabs, and the badge must go once both pushed cards are opened.
	 */
	@Test
	public void pushedRespiratorDotGoesOnceItsCardIsOpened() throws Exception {
		com.garlalin.server.stub.ServerStub server = new com.garlalin.server.stub.ServerStub().start(0).pointApp();
		try {
			final com.garlalin.server.stub.Store.User user = HealthSupport.signIn(server);
			final org.robolectric.android.controller.ActivityController<com.garlalin.MainActivity> main = Robolectric
					.buildActivity(com.garlalin.MainActivity.class, new Intent().putExtra("init_tag", 2)).setup();
			// Pushes are sent only after MainActivity has stored at least one monitor for
			// user.patientId, so they find local monitors to land on.
			HealthSupport.waitFor(() -> MonitorDBHelper.getMonitorList(user.patientId, main.get()).size() > 0);
			push(main.get(), new JSONObject().put("type", "glucose").put("value", 8.6).put("monitor_id", 1));
			push(main.get(), new JSONObject().put("type", "respirator").put("ahi_avg", 6.5).put("monitor_id", 4)
					.put("start_time", 1700003600L));
			android.view.View dot = ((android.view.ViewGroup) main.get().findViewById(R.id.frame_tabs)).getChildAt(2)
					.findViewById(R.id.tab_badge);
			assertEquals(android.view.View.VISIBLE, dot.getVisibility());
			// The activity is cycled through pause and resume after the pushes and before the
			// cards are clicked.
			main.pause().resume();
			// open the glucose card, then the respirator card
			((android.view.View) main.get().findViewById(R.id.blood_glucose_new_record).getParent().getParent()).performClick();
			((android.view.View) main.get().findViewById(R.id.respirator_new_record).getParent().getParent()).performClick();
			// Each card is clicked through the grandparent of its new_record view. Only after both
			// cards were opened must the dot be gone.
			assertEquals(android.view.View.GONE, dot.getVisibility());
		} finally {
			// Stopped in finally, so a failed assertion still shuts the server down.
			server.stop();
		}
	}
}
