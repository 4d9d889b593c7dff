package com.garlalin.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.DrugListActivity;
import com.garlalin.activity.MedicationCategoryActivity;
import com.garlalin.activity.MedicationListActivity;
import com.garlalin.activity.MedicationSolutionActivity;
import com.garlalin.activity.MedicationSolutionEditActivity;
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
		server = new ServerStub().start(0).pointApp();
		user = server.store().userByPhone("13800138000");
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
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void addADrugToAPlanAndSeeItInMyPlans() throws Exception {
		MedicationSolutionActivity plans = Robolectric.buildActivity(MedicationSolutionActivity.class).setup().get();
		View none = plans.findViewById(R.id.no_medication_solution_layout);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());

		plans.findViewById(R.id.add_medication_solution_btn).performClick();
		MedicationCategoryActivity category = open(MedicationCategoryActivity.class,
				shadowOf(plans).getNextStartedActivity());
		ExpandableListView catalog = (ExpandableListView) category.findViewById(R.id.catelog_list);
		waitFor(() -> catalog.getExpandableListAdapter() != null && catalog.getExpandableListAdapter().getGroupCount() > 0);
		catalog.expandGroup(0);
		// 第一组的第一项：口服降糖药
		catalog.performItemClick(null, 1, 0);
		Intent toList = shadowOf(category).getNextStartedActivity();
		assertEquals("bloodsugar", toList.getStringExtra("drug_type"));
		MedicationListActivity subTypes = open(MedicationListActivity.class, toList);

		ListView subTypeList = (ListView) subTypes.findViewById(R.id.drug_list);
		waitFor(() -> subTypeList.getAdapter() != null && subTypeList.getAdapter().getCount() == 3);
		assertEquals("双胍类", subTypeList.getAdapter().getItem(0));
		subTypeList.performItemClick(null, 0, 0);
		DrugListActivity drugs = open(DrugListActivity.class, shadowOf(subTypes).getNextStartedActivity());

		ListView drugList = (ListView) drugs.findViewById(R.id.drug_list);
		waitFor(() -> drugList.getAdapter() != null && drugList.getAdapter().getCount() > 0);
		assertEquals(1, drugList.getAdapter().getCount());
		drugList.performItemClick(null, 0, 0);
		MedicationSolutionEditActivity edit = open(MedicationSolutionEditActivity.class,
				shadowOf(drugs).getNextStartedActivity());

		ListView form = (ListView) edit.findViewById(R.id.content_list);
		waitFor(() -> form.getAdapter() != null && form.getAdapter().getCount() == 4);
		// 剂量 1.5 片、每日 2 次，经各自的选择界面返回
		pick(edit, form, 0, new Intent().putExtra("name", "dosage").putExtra("value", 1.5));
		pick(edit, form, 1, new Intent().putExtra("name", "times").putExtra("value", 2));
		edit.findViewById(R.id.right_btn).performClick();
		Intent back = null;
		for (int i = 0; i < 100 && back == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			back = shadowOf(edit).getNextStartedActivity();
		}
		JsonArray kept = user.list("prescriptions");
		assertEquals(1, kept.size());
		assertEquals("二甲双胍片", kept.get(0).getAsJsonObject().get("name").getAsString());

		MedicationSolutionActivity after = open(MedicationSolutionActivity.class, back);
		ListView list = (ListView) after.findViewById(R.id.medication_solution);
		waitFor(() -> realRows(list) == 1);
		ListAdapter adapter = list.getAdapter();
		View row = null;
		for (int i = 0; i < adapter.getCount() && row == null; i++) {
			View v = adapter.getView(i, null, list);
			if (v.findViewById(R.id.medication_name) != null) {
				row = v;
			}
		}
		assertNotNull(row);
		assertEquals("二甲双胍片", ((TextView) row.findViewById(R.id.medication_name)).getText().toString());
		LinearLayout lines = (LinearLayout) row.findViewById(R.id.multi_content_layout);
		assertEquals(2, lines.getChildCount());
		assertEquals("每次剂量", ((TextView) lines.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		assertEquals("1.5 片", ((TextView) lines.getChildAt(0).findViewById(R.id.item_content)).getText().toString());
		assertEquals("2 次", ((TextView) lines.getChildAt(1).findViewById(R.id.item_content)).getText().toString());
	}

	private static int realRows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the form row and answers its picker with the given result. */
	private static void pick(Activity edit, ListView form, int row, Intent result) {
		form.getAdapter().getView(row, null, form).performClick();
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, result);
	}
}
