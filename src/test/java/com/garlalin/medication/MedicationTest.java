/*
 * Drives the server-backed medication plan screens and the reminder drug picker against a
 * ServerStub started for each test and signed in with the same preference keys Shop writes.
 * Screens load over HTTP in the background, so every check after a load polls: waitFor and
 * waitStarted sleep and idle the main looper until a list fills or a screen starts the next one.
 * Navigation is walked by hand: each started intent is checked for its target and the next
 * activity is built from it with open(), while picker results are injected with pick() instead of
 * running the picker screens. Saved plans are checked in the stub store's prescriptions list as
 * well as on screen.
 */
package com.garlalin.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.DrugCategoryActivity;
import com.garlalin.activity.DrugEditActivity;
import com.garlalin.activity.DrugListActivity;
import com.garlalin.activity.MedicationCategoryActivity;
import com.garlalin.activity.MedicationListActivity;
import com.garlalin.activity.MedicationManagementActivity;
import com.garlalin.activity.MedicationSolutionActivity;
import com.garlalin.activity.MedicationSolutionEditActivity;
import com.garlalin.database.AlarmManageDB;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Medication: my plans start empty; a drug is added from the catalogue (category, sub-type, drug,
 * then the plan form with dose and times) and the plan list shows it with its details.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

	private ServerStub server;
	private Store.User user;

	@Before
	public void logIn() throws Exception {
		// A new server per test, stopped in stop(); its store holds the seeded user and everything
		// the screens save.
		server = new ServerStub().start(0).pointApp();
		user = server.store().userByPhone("13800138000");
		// The keys the app's login writes, so screens send this user's id and token; commit()
		// makes them visible before any activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId)
				.putString("token", server.store().issueToken(user))
				.putString("phone_number", user.mobileNum).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of a 50 ms sleep plus an idle, about 5 s; it returns quietly on
		// timeout, so callers assert the condition afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Checks that a screen was started and that it is the expected one before building it, so a
	 * wrong navigation fails here rather than later.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void addADrugToAPlanAndSeeItInMyPlans() throws Exception {
		MedicationSolutionActivity plans = Robolectric.buildActivity(MedicationSolutionActivity.class).setup().get();
		// With no plans in the store the empty-state layout becomes visible once the load answers.
		View none = plans.findViewById(R.id.no_medication_solution_layout);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());

		plans.findViewById(R.id.add_medication_solution_btn).performClick();
		MedicationCategoryActivity category = open(MedicationCategoryActivity.class,
				shadowOf(plans).getNextStartedActivity());
		ExpandableListView catalog = (ExpandableListView) category.findViewById(R.id.catelog_list);
		// The group count is polled because the catalogue arrives from the server after setup.
		waitFor(() -> catalog.getExpandableListAdapter() != null && catalog.getExpandableListAdapter().getGroupCount() > 0);
		// Group 0 must be expanded for its children to get flat positions: the group row sits at 0
		// and its first child at 1, which is the position clicked next.
		catalog.expandGroup(0);
		// 第一组的第一项：口服降糖药
		catalog.performItemClick(null, 1, 0);
		// The sub-type list is asked for by drug_type, here bloodsugar.
		Intent toList = shadowOf(category).getNextStartedActivity();
		assertEquals("bloodsugar", toList.getStringExtra("drug_type"));
		MedicationListActivity subTypes = open(MedicationListActivity.class, toList);

		ListView subTypeList = (ListView) subTypes.findViewById(R.id.drug_list);
		// Waits for exactly three sub-types; the first must be 双胍类, the one tapped.
		waitFor(() -> subTypeList.getAdapter() != null && subTypeList.getAdapter().getCount() == 3);
		assertEquals("双胍类", subTypeList.getAdapter().getItem(0));
		subTypeList.performItemClick(null, 0, 0);
		DrugListActivity drugs = open(DrugListActivity.class, shadowOf(subTypes).getNextStartedActivity());

		ListView drugList = (ListView) drugs.findViewById(R.id.drug_list);
		waitFor(() -> drugList.getAdapter() != null && drugList.getAdapter().getCount() > 0);
		// That sub-type holds one drug in the stub catalogue.
		assertEquals(1, drugList.getAdapter().getCount());
		drugList.performItemClick(null, 0, 0);
		MedicationSolutionEditActivity edit = open(MedicationSolutionEditActivity.class,
				shadowOf(drugs).getNextStartedActivity());

		ListView form = (ListView) edit.findViewById(R.id.content_list);
		// This form has four rows; dosage is row 0 and times row 1, the rows pick() answers.
		waitFor(() -> form.getAdapter() != null && form.getAdapter().getCount() == 4);
		// 剂量 1.5 片、每日 2 次，经各自的选择界面返回
		pick(edit, form, 0, new Intent().putExtra("name", "dosage").putExtra("value", 1.5));
		pick(edit, form, 1, new Intent().putExtra("name", "times").putExtra("value", 2));
		// right_btn saves to the server; once saved the form starts the plan list, which the loop
		// below waits for.
		edit.findViewById(R.id.right_btn).performClick();
		Intent back = null;
		// Polls for about 5 s; if no screen was started, back stays null and open() fails on it.
		for (int i = 0; i < 100 && back == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			back = shadowOf(edit).getNextStartedActivity();
		}
		// The store's prescriptions now hold exactly the saved plan.
		JsonArray kept = user.list("prescriptions");
		assertEquals(1, kept.size());
		assertEquals("二甲双胍片", kept.get(0).getAsJsonObject().get("name").getAsString());

		MedicationSolutionActivity after = open(MedicationSolutionActivity.class, back);
		ListView list = (ListView) after.findViewById(R.id.medication_solution);
		// realRows leaves out headers and footers, so this waits for one plan row.
		waitFor(() -> realRows(list) == 1);
		ListAdapter adapter = list.getAdapter();
		View row = null;
		// Takes the first adapter view that has a medication_name, skipping any that lacks one.
		for (int i = 0; i < adapter.getCount() && row == null; i++) {
			View v = adapter.getView(i, null, list);
			if (v.findViewById(R.id.medication_name) != null) {
				row = v;
			}
		}
		assertNotNull(row);
		assertEquals("二甲双胍片", ((TextView) row.findViewById(R.id.medication_name)).getText().toString());
		LinearLayout lines = (LinearLayout) row.findViewById(R.id.multi_content_layout);
		// Two detail lines, dosage then times, each value followed by a space and its unit: 1.5
		// and 2 show as 1.5 片 and 2 次.
		assertEquals(2, lines.getChildCount());
		assertEquals("每次剂量", ((TextView) lines.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		assertEquals("1.5 片", ((TextView) lines.getChildAt(0).findViewById(R.id.item_content)).getText().toString());
		assertEquals("2 次", ((TextView) lines.getChildAt(1).findViewById(R.id.item_content)).getText().toString());
	}

	@Test
	public void pickADrugForALocalReminderAndSetTheAlarm() throws Exception {
		MedicationManagementActivity reminders = Robolectric.buildActivity(MedicationManagementActivity.class).setup().get();
		reminders.findViewById(R.id.add_medication_reminder).performClick();
		// The add button starts the edit screen plainly; choosing a drug then goes through two
		// screens started for results.
		DrugEditActivity edit = open(DrugEditActivity.class, shadowOf(reminders).getNextStartedActivity());
		edit.findViewById(R.id.drug_name_layout).performClick();
		ShadowActivity.IntentForResult toCategory = shadowOf(edit).getNextStartedActivityForResult();
		DrugCategoryActivity category = open(DrugCategoryActivity.class, toCategory.intent);
		ListView subTypes = (ListView) category.findViewById(R.id.type_one_list);
		// Polled because the sub-types fill in after setup.
		waitFor(() -> subTypes.getAdapter().getCount() > 2);
		subTypes.performItemClick(null, 1, 0); // 双胍类, under the list's leading row
		ShadowActivity.IntentForResult toDrugs = shadowOf(category).getNextStartedActivityForResult();
		DrugListActivity drugs = open(DrugListActivity.class, toDrugs.intent);
		// Built directly, the drug list has no calling activity; this sets the category screen as
		// its caller, as a start for a result would.
		shadowOf(drugs).setCallingActivity(new ComponentName(category, DrugCategoryActivity.class));
		ListView drugList = (ListView) drugs.findViewById(R.id.drug_list);
		waitFor(() -> drugList.getAdapter().getCount() > 0);
		drugList.performItemClick(null, 0, 0);
		// Picking a drug finishes the list with its result, handed back by hand: first to the
		// category screen, which must then finish too, then to the edit screen.
		assertTrue(drugs.isFinishing());
		shadowOf(category).receiveResult(toDrugs.intent, shadowOf(drugs).getResultCode(), shadowOf(drugs).getResultIntent());
		assertTrue(category.isFinishing());
		shadowOf(edit).receiveResult(toCategory.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		// The drug's name travels back through both results into the edit screen.
		assertEquals("二甲双胍片", ((TextView) edit.findViewById(R.id.drug_name)).getText().toString());

		edit.findViewById(R.id.alarm_togglebtn).performClick(); // 闹钟开
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("二甲双胍片", AlarmManageDB.query(edit).get(0).getAlarmDrugName());
		// 默认 08:00，每天：七个每周重复的闹钟
		assertEquals(7, shadowOf((AlarmManager) edit.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void backFromThePlansSavedLandsOnTheHealthCentre() throws Exception {
		// as the plan form opens the plan list once a plan is saved
		MedicationSolutionActivity plans = Robolectric.buildActivity(MedicationSolutionActivity.class,
				new Intent().putExtra("back_to_health_center", true)).setup().get();
		// The back_to_health_center extra makes back start the main screen, which has to open on
		// the health centre fragment.
		plans.findViewById(R.id.left_btn).performClick();
		com.garlalin.MainActivity main = open(com.garlalin.MainActivity.class, shadowOf(plans).getNextStartedActivity());
		assertTrue(main.getCurrentFragment() instanceof com.garlalin.fragment.HealthCenterFragment);
	}

	@Test
	public void searchADrugAndStartItsPlan() throws Exception {
		// Opened directly with drug_type insulin, as the catalogue would start it.
		MedicationListActivity subTypes = Robolectric.buildActivity(MedicationListActivity.class,
				new Intent().putExtra("drug_type", "insulin")).setup().get();
		subTypes.findViewById(R.id.right_btn).performClick();
		com.garlalin.activity.SearchActivity search = open(com.garlalin.activity.SearchActivity.class,
				shadowOf(subTypes).getNextStartedActivity());
		// Searching with an empty query has to show the keyword prompt toast.
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入要搜索的关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		((android.widget.EditText) search.findViewById(R.id.query)).setText("胰岛素");
		search.findViewById(R.id.search).performClick();
		ListView found = (ListView) search.findViewById(R.id.drug_list);
		// The keyword matches two drugs in the stub catalogue.
		waitFor(() -> found.getAdapter().getCount() == 2);
		assertEquals(2, found.getAdapter().getCount());
		// Position 1 is the second result; the plan form it starts carries form automatic.
		found.performItemClick(null, 1, 1);
		Intent toPlan = shadowOf(search).getNextStartedActivity();
		assertEquals("automatic", toPlan.getStringExtra("form"));
		MedicationSolutionEditActivity edit = open(MedicationSolutionEditActivity.class, toPlan);
		// Insulin's form has three rows, against four for the tablet form used in the other tests.
		ListView form = (ListView) edit.findViewById(R.id.content_list);
		// 胰岛素用自己的表单：剂量（U）、次数、开始日期
		waitFor(() -> form.getAdapter() != null && form.getAdapter().getCount() == 3);
		assertEquals(3, form.getAdapter().getCount());
	}

	@Test
	public void editAPlanThenDeleteItAndSeeTheHistory() throws Exception {
		// Seeds one plan straight into the store, dosage 1.0 and times 2, so the list loads it as
		// an existing plan.
		user.list("prescriptions").add(com.garlalin.server.stub.Json.obj("id", 90, "name", "格列美脲片", "form",
				"prescription_base_form", "values", com.garlalin.server.stub.Json.obj("dosage", 1.0, "times", 2),
				"created", "2024-01-01"));
		MedicationSolutionActivity plans = Robolectric.buildActivity(MedicationSolutionActivity.class).setup().get();
		ListView list = (ListView) plans.findViewById(R.id.medication_solution);
		waitFor(() -> realRows(list) == 1);
		View row = planRow(list);
		// The row's option button asks for the edit form for a result, with type edit.
		row.findViewById(R.id.medication_option).performClick();
		Intent toEdit = shadowOf(plans).getNextStartedActivityForResult().intent;
		assertEquals("edit", toEdit.getStringExtra("type"));
		MedicationSolutionEditActivity edit = open(MedicationSolutionEditActivity.class, toEdit);

		ListView form = (ListView) edit.findViewById(R.id.content_list);
		waitFor(() -> form.getAdapter() != null && form.getAdapter().getCount() == 4);
		// 只改剂量，每日次数保持原值
		pick(edit, form, 0, new Intent().putExtra("name", "dosage").putExtra("value", 2.5));
		// Only the dosage was picked, so saving must keep times at the stored 2.
		edit.findViewById(R.id.right_btn).performClick();
		// Saving starts the plan list again; waitStarted waits for that start.
		Intent back = waitStarted(edit);
		assertEquals(MedicationSolutionActivity.class.getName(), back.getComponent().getClassName());
		// The stored plan is updated in place: still the only one at index 0, now with dosage 2.5.
		JsonObject values = user.list("prescriptions").get(0).getAsJsonObject().getAsJsonObject("values");
		assertEquals(2.5, values.get("dosage").getAsDouble(), 0);
		assertEquals(2, values.get("times").getAsInt());

		MedicationSolutionActivity after = open(MedicationSolutionActivity.class, back);
		ListView list2 = (ListView) after.findViewById(R.id.medication_solution);
		waitFor(() -> realRows(list2) == 1);
		LinearLayout lines = (LinearLayout) planRow(list2).findViewById(R.id.multi_content_layout);
		assertEquals("2.5 片", ((TextView) lines.getChildAt(0).findViewById(R.id.item_content)).getText().toString());

		// Reopens the same plan from the refreshed list to delete it.
		planRow(list2).findViewById(R.id.medication_option).performClick();
		MedicationSolutionEditActivity again = open(MedicationSolutionEditActivity.class,
				shadowOf(after).getNextStartedActivityForResult().intent);
		ListView form2 = (ListView) again.findViewById(R.id.content_list);
		waitFor(() -> form2.getAdapter() != null && form2.getAdapter().getCount() == 4);
		again.findViewById(R.id.delete).performClick();
		// Delete asks first; the confirmation is the latest dialog and OK is found in its window.
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除当前用药方案？",
				((TextView) confirm.getWindow().findViewById(R.id.content)).getText().toString());
		confirm.getWindow().findViewById(R.id.ok).performClick();
		// After the delete the form starts the plan list, which now shows its empty state.
		MedicationSolutionActivity empty = open(MedicationSolutionActivity.class, waitStarted(again));
		assertEquals(0, user.list("prescriptions").size());
		View none = empty.findViewById(R.id.no_medication_solution_layout);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());

		// 历史：删除、修改各一条，新的在前
		empty.findViewById(R.id.right_btn).performClick();
		// The empty list's right button opens the history screen.
		com.garlalin.activity.MedicationHistoryActivity history = open(com.garlalin.activity.MedicationHistoryActivity.class,
				shadowOf(empty).getNextStartedActivity());
		ListView past = (ListView) history.findViewById(R.id.medication_solution);
		waitFor(() -> realRows(past) == 2);
		assertEquals(2, realRows(past));
		// History rows are read past the header views; the deletion is newer and so comes first,
		// the edit second.
		View first = past.getAdapter().getView(past.getHeaderViewsCount(), null, past);
		assertEquals("格列美脲片", ((TextView) first.findViewById(R.id.medication_name)).getText().toString());
		assertEquals("删除", ((TextView) first.findViewById(R.id.medication_option)).getText().toString());
		View second = past.getAdapter().getView(past.getHeaderViewsCount() + 1, null, past);
		assertEquals("修改", ((TextView) second.findViewById(R.id.medication_option)).getText().toString());
		LinearLayout detail = (LinearLayout) second.findViewById(R.id.multi_content_layout);
		// The edit's history entry shows the times that were kept, 2 次.
		assertEquals("2 次", ((TextView) detail.getChildAt(1).findViewById(R.id.item_content)).getText().toString());
	}

	/**
	 * Like waitFor but for a started screen, and it fails the test if none is started within about
	 * 5 s.
	 */
	private static Intent waitStarted(Activity from) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	/**
	 * The first row with a medication_name, or null; callers use it once realRows shows a plan is
	 * listed.
	 */
	private static View planRow(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (v.findViewById(R.id.medication_name) != null) {
				return v;
			}
		}
		return null;
	}

	private static int realRows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// If headers or footers are added the adapter counts them, so one plan with one header and
		// one footer counts 3, minus 2 gives 1; no adapter yet counts as 0.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the form row and answers its picker with the given result. */
	private static void pick(Activity edit, ListView form, int row, Intent result) {
		// Clicking a freshly made view of the row starts that row's picker for a result; the
		// picker itself is never run.
		form.getAdapter().getView(row, null, form).performClick();
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The extras name the field and its value, for example name dosage with value 1.5, and
		// arrive as RESULT_OK.
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, result);
	}
}
