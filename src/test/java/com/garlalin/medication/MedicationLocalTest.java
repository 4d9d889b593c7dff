/*
 * Runs the phone-local medication screens under Robolectric with no server: entries go into
 * MedicationDB and reminders into AlarmManageDB directly, then are opened through the screens a
 * user would reach. Picker screens are never started by the framework; answer() takes the intent
 * the caller queued, builds the picker from it, lets the test act on it and hands the picker's
 * result code and intent back to the caller, so each step needs the caller to have just asked for
 * exactly that screen. Reminder tests then check the stored rows, the alarms the shadow
 * AlarmManager holds and the notification AlarmReceiver posts.
 */
package com.garlalin.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garlalin.R;
import com.garlalin.activity.DrugEditActivity;
import com.garlalin.activity.MedicationDoseActivity;
import com.garlalin.activity.MedicationEditActivity;
import com.garlalin.activity.MedicationFrequencyActivity;
import com.garlalin.activity.MedicationManagementActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.activity.tool.SettingMedicationTimeActivity;
import com.garlalin.bean.AlarmManageInfo;
import com.garlalin.bean.MedicationInfo;
import com.garlalin.database.AlarmManageDB;
import com.garlalin.database.MedicationDB;
import com.garlalin.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Medication kept on the phone: one medicine entry edited through its dose and frequency screens
 * or deleted (MedicationDB), and a medication reminder (AlarmManageDB) whose times are set, saved
 * as weekly alarms and answered with a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationLocalTest {

	/**
	 * The Robolectric application; each test gets a fresh one, so both databases start empty.
	 */
	private final Context app = RuntimeEnvironment.getApplication();


	/** Runs the picker screen the intent names, lets it act, and hands its result to the caller. */
	private static <T extends Activity> T answer(Activity caller, Class<T> type, java.util.function.Consumer<T> act) {
		// The caller's next start for a result; if it queued none or another screen, the test
		// fails here or on the class check.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T picker = Robolectric.buildActivity(type, started.intent).setup().get();
		act.accept(picker);
		// The picker has to set its result and call finish(); without that the result handed back
		// below would not be the one the user chose.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result to the caller's onActivityResult with the original request
		// intent, as the framework does on return.
		shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	/**
	 * Stores one entry and returns the copy read back, so screens receive the row as the database
	 * holds it; the size check also proves the table started empty.
	 */
	private MedicationInfo storedEntry() {
		MedicationInfo info = new MedicationInfo();
		info.setMedicineName("二甲双胍片");
		info.setMedicineDose("1");
		info.setMedicineUnit("片");
		info.setMedicineFrequency("每天2次");
		info.setMedicineCategoryId(1);
		MedicationDB.add(info, app);
		List<MedicationInfo> kept = MedicationDB.query(app);
		assertEquals(1, kept.size());
		return kept.get(0);
	}

	/**
	 * type edit, the entry as data and position 0 open the edit screen on an existing entry rather
	 * than a new one.
	 */
	private static Intent entryIntent(MedicationInfo info) {
		return new Intent(RuntimeEnvironment.getApplication(), MedicationEditActivity.class).putExtra("type", "edit")
				.putExtra("data", info).putExtra("position", 0);
	}

	@Test
	public void editOneMedicineEntryThroughDoseAndFrequency() {
		MedicationEditActivity edit = Robolectric.buildActivity(MedicationEditActivity.class, entryIntent(storedEntry()))
				.setup().get();
		// Before any edit the dose shows as dose plus unit; after a dose pick it reads with the
		// per-dose suffix, as checked further down.
		assertEquals("1片", ((TextView) edit.findViewById(R.id.medication_dose)).getText().toString());

		edit.findViewById(R.id.medication_dose_layout).performClick();
		answer(edit, MedicationDoseActivity.class, dose -> {
			((EditText) dose.findViewById(R.id.drug_dose)).setText("2");
			dose.findViewById(R.id.right_btn).performClick();
		});
		// The frequency picker opens with the stored text split: 每天2次 becomes period 每天 and count
		// 2.
		edit.findViewById(R.id.medication_frequency_layout).performClick();
		answer(edit, MedicationFrequencyActivity.class, frequency -> {
			assertEquals("每天", ((TextView) frequency.findViewById(R.id.drug_period)).getText().toString());
			assertEquals("2", ((EditText) frequency.findViewById(R.id.drug_times)).getText().toString());
			((EditText) frequency.findViewById(R.id.drug_times)).setText("3");
			frequency.findViewById(R.id.right_btn).performClick();
		});
		assertEquals("2片/次", ((TextView) edit.findViewById(R.id.medication_dose)).getText().toString());
		assertEquals("每天3次", ((TextView) edit.findViewById(R.id.medication_frequency)).getText().toString());

		// Saving returns the edited entry to the caller as data with action edit; the checks read
		// the result intent, not the database.
		edit.findViewById(R.id.right_btn).performClick();
		assertTrue(edit.isFinishing());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals("edit", result.getStringExtra("action"));
		MedicationInfo saved = (MedicationInfo) result.getSerializableExtra("data");
		assertEquals("2", saved.getMedicineDose());
		assertEquals("每天3次", saved.getMedicineFrequency());
	}

	@Test
	public void deleteOneMedicineEntry() {
		MedicationEditActivity edit = Robolectric.buildActivity(MedicationEditActivity.class, entryIntent(storedEntry()))
				.setup().get();
		edit.findViewById(R.id.delete).performClick();
		// The confirmation is the latest dialog shown; its text and OK button are found in its
		// window by id.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除当前药品？", ((TextView) confirm.getWindow().findViewById(R.id.content)).getText().toString());
		confirm.getWindow().findViewById(R.id.ok).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("delete", shadowOf(edit).getResultIntent().getStringExtra("action"));
		// Deleting removes the row from MedicationDB as well as reporting delete to the caller.
		assertEquals(0, MedicationDB.query(app).size());
	}

	@Test
	public void frequencyWithANumberInItsPeriodOpensAsSaved() {
		MedicationInfo info = storedEntry();
		// Changed only in memory: the screen gets this frequency through the intent, not from the
		// database.
		info.setMedicineFrequency("每2小时12次");
		MedicationEditActivity edit = Robolectric.buildActivity(MedicationEditActivity.class, entryIntent(info)).setup().get();
		edit.findViewById(R.id.medication_frequency_layout).performClick();
		answer(edit, MedicationFrequencyActivity.class, frequency -> {
			// A digit inside the period must stay there: 每2小时12次 has to split as 每2小时 and 12, not
			// as 每 and 2.
			assertEquals("每2小时", ((TextView) frequency.findViewById(R.id.drug_period)).getText().toString());
			assertEquals("12", ((EditText) frequency.findViewById(R.id.drug_times)).getText().toString());
			frequency.findViewById(R.id.right_btn).performClick();
		});
		// Confirming without changes has to rebuild the same text from the two parts.
		assertEquals("每2小时12次", ((TextView) edit.findViewById(R.id.medication_frequency)).getText().toString());
	}

	/** 已有的提醒（门冬胰岛素，周一 08:00）从用药管理列表打开的编辑页 */
	private DrugEditActivity storedReminder() {
		// Drug id 4 ties this row to the later lookups: the list's drug_id extra and
		// queryDrugList(app, 4).
		AlarmManageInfo row = new AlarmManageInfo();
		row.setAlarmDrugID(4);
		row.setAlarmDrugName("门冬胰岛素注射液");
		row.setAlarmDrugDosage(6);
		row.setAlarmDrugUnit("U");
		row.setAlarmState(1);
		row.setAlarmTime("08:00");
		// Repeat 1 is shown by the edit screen as Monday only, 每周：一, as a test below checks.
		row.setAlarmRepeat(1);
		List<AlarmManageInfo> rows = new ArrayList<AlarmManageInfo>();
		rows.add(row);
		AlarmManageDB.add(rows, app);

		MedicationManagementActivity list = Robolectric.buildActivity(MedicationManagementActivity.class).setup().get();
		ListView reminders = (ListView) list.findViewById(R.id.medication_reminder);
		assertEquals(1, reminders.getAdapter().getCount());
		// Tapping the row asks for the edit screen for a result; its intent carries the reminder's
		// drug id.
		reminders.performItemClick(null, 0, 0);
		org.robolectric.shadows.ShadowActivity.IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(4, toEdit.intent.getIntExtra("drug_id", 0));
		// The edit screen is built from the very intent the list queued.
		return Robolectric.buildActivity(DrugEditActivity.class, toEdit.intent).setup().get();
	}

	@Test
	public void editAReminderTime() {
		DrugEditActivity edit = storedReminder();
		edit.findViewById(R.id.reminder_time_layout).performClick();
		answer(edit, SettingMedicationTimeActivity.class, times -> {
			((ListView) times.findViewById(R.id.medication_time_list)).performItemClick(null, 0, 0);
			// The time list opens its own picker for the tapped time, so answer() nests: the inner
			// result reaches the time list before its save hands the list back to the edit screen.
			answer(times, SelectDateActivity.class, picker -> {
				((TimePicker) picker.findViewById(R.id.time_picker)).setHour(9);
				((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(15);
				picker.findViewById(R.id.right_btn).performClick();
			});
			times.findViewById(R.id.save).performClick();
		});
		// Times show each followed by a semicolon; the tapped 08:00 is replaced by 09:15, not
		// joined by it.
		assertEquals("09:15;", ((TextView) edit.findViewById(R.id.reminder_time)).getText().toString());
		edit.findViewById(R.id.save).performClick();
		assertEquals("09:15", AlarmManageDB.queryDrugList(app, 4).get(0).getAlarmTime());
	}

	@Test
	public void deletingAReminderCancelsItsAlarms() {
		// One time on one weekday gives exactly one alarm once saved.
		storedReminder().findViewById(R.id.save).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// A fresh edit screen for the same drug, opened with type edit and the drug id as the
		// management list would.
		Intent again = new Intent(app, DrugEditActivity.class).putExtra("type", "edit").putExtra("drug_id", 4);
		Robolectric.buildActivity(DrugEditActivity.class, again).setup().get().findViewById(R.id.delete).performClick();
		assertEquals(0, AlarmManageDB.queryDrugList(app, 4).size());
		// Delete has to cancel the scheduled alarm as well; removing the rows alone would leave it
		// in AlarmManager.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void setAMedicationReminderAndGetNotified() {
		DrugEditActivity edit = storedReminder();
		assertEquals("门冬胰岛素注射液", ((TextView) edit.findViewById(R.id.drug_name)).getText().toString());
		assertEquals("每周：一,", ((TextView) edit.findViewById(R.id.repeat)).getText().toString());

		// 再加一个提醒时间（预设 12:30）
		edit.findViewById(R.id.reminder_time_layout).performClick();
		answer(edit, SettingMedicationTimeActivity.class, times -> {
			// right_btn adds a time directly, without starting another picker; save then returns
			// both times to the edit screen.
			times.findViewById(R.id.right_btn).performClick();
			times.findViewById(R.id.save).performClick();
		});
		assertEquals("08:00;12:30;", ((TextView) edit.findViewById(R.id.reminder_time)).getText().toString());
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		// The edit screen signals success with the extra ok set to ok.
		assertEquals("ok", shadowOf(edit).getResultIntent().getStringExtra("ok"));

		List<AlarmManageInfo> kept = AlarmManageDB.queryDrugList(app, 4);
		// One row per reminder time: 08:00 and 12:30 become two rows for drug 4.
		assertEquals(2, kept.size());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// 每个提醒时间各有一个每周重复的闹钟
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Alarms count as times times weekdays, here 2 × 1 (Monday only) = 2, each repeating every
		// 7 × INTERVAL_DAY.
		ShadowAlarmManager.ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, first.interval);

		// 闹钟到时：广播 com.garlalin.alarm，AlarmReceiver 发出用药提醒
		Intent fired = shadowOf(first.operation).getSavedIntent();
		// The saved intent of the alarm's PendingIntent is what the system would broadcast when it
		// goes off.
		assertEquals("com.garlalin.alarm", fired.getAction());
		// 清单中的接收者（action com.garlalin.alarm）收到闹钟广播
		List<android.content.pm.ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fired, 0);
		// Exactly one manifest receiver matches that broadcast, and it is AlarmReceiver, so the
		// code run by hand below is what the alarm would reach.
		assertEquals(1, receivers.size());
		assertEquals(AlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
		// Robolectric doesn't fire the alarm, so the receiver is called directly with the saved
		// intent.
		new AlarmReceiver().onReceive(app, fired);
		// Runs anything the receiver posted to the main looper before the notification is looked
		// up.
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under id 1111; its title and its text, the reminder's drug
		// name, are checked.
		Notification shown = shadowOf(nm).getNotification(1111);
		assertNotNull(shown);
		assertEquals("用药提醒", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("门冬胰岛素注射液", shown.extras.getString(Notification.EXTRA_TEXT));
	}
}
