/*
 * Checks the blood-lipid flow end to end. A value typed on the add screen is saved to the Store's
 * blood_fat list with a level and a source. The list screen shows the saved readings newest first
 * and opens one for details, and deleting there shrinks both the Store and the list. Each test
 * gets a fresh server and signed-in user from setUp, torn down afterwards. The list and details
 * screens are linked by hand: the intent the list started for a result is fed back through
 * receiveResult.
 */
package com.garlalin.health;

import static com.garlalin.health.GlucoseTest.items;
import static com.garlalin.health.GlucoseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.LipidRecordActivity;
import com.garlalin.activity.LipidRecordAddActivity;
import com.garlalin.activity.LipidRecordDetailsActivity;
import com.garlalin.bean.LipidRecord;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Blood lipids (HDL-C) against the server stand-in (GlucoseApi): a reading added on
 * LipidRecordAddActivity, then listed on LipidRecordActivity, opened and deleted on
 * LipidRecordDetailsActivity; and the value's range on the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LipidTest {

	/**
	 * Fresh for each test: started and signed in by setUp, stopped by tearDown.
	 */
	private ServerStub server;
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		server = new ServerStub().start(0).pointApp();
		user = HealthSupport.signIn(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Adds one reading through the add screen and waits for it to finish with RESULT_OK; calls run
	 * one after another, so later readings are stored after earlier ones.
	 */
	private void add(String value) throws Exception {
		final LipidRecordAddActivity add = Robolectric.buildActivity(LipidRecordAddActivity.class,
				new Intent().putExtra("monitor_id", 3)).setup().get();
		((EditText) add.findViewById(R.id.lipid_value)).setText(value);
		add.findViewById(R.id.right_btn).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void readingAddedIsKeptWithItsLevel() throws Exception {
		add("0.9");
		assertEquals(1, user.list("blood_fat").size());
		JsonObject kept = user.list("blood_fat").get(0).getAsJsonObject();
		assertEquals(0.9, kept.get("hdlc").getAsDouble(), 0.001);
		assertEquals(0, Json.integer(kept, "level", -1)); // below 1.04: low
		// Readings from the add screen are marked with source 1, which the details screen later
		// shows in lipid_source.
		assertEquals(1, Json.integer(kept, "source", -1));
	}

	@Test
	public void readingsListedNewestFirstThenOneDeleted() throws Exception {
		add("1.2");
		add("1.8");
		final LipidRecordActivity records = Robolectric.buildActivity(LipidRecordActivity.class,
				new Intent().putExtra("monitor_id", 3)).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.lipid_record_list);
		// Two readings were added, 1.2 and then 1.8; the wait ends when both are listed, and row 0
		// holding 1.8 shows that the newest comes first.
		waitFor(() -> items(list.getAdapter(), LipidRecord.class).size() == 2);
		LipidRecord newest = items(list.getAdapter(), LipidRecord.class).get(0);
		assertEquals(1.8, newest.getHdlc(), 0.001);
		assertEquals(2, newest.getLevel()); // above 1.55: high
		assertEquals(1, items(list.getAdapter(), LipidRecord.class).get(1).getLevel()); // 1.2: normal

		// Item position 1 is clicked, and the details screen checked below shows the newest
		// reading's value.
		list.performItemClick(null, 1, 1);
		// Taken as a for-result start so the same intent can be answered later with receiveResult.
		Intent open = shadowOf(records).getNextStartedActivityForResult().intent;
		LipidRecordDetailsActivity details = Robolectric.buildActivity(LipidRecordDetailsActivity.class, open).setup()
				.get();
		assertEquals(String.valueOf(newest.getHdlc()),
				((TextView) details.findViewById(R.id.tex_high_logo)).getText().toString());
		assertEquals("手动输入", ((TextView) details.findViewById(R.id.lipid_source)).getText().toString());
		details.findViewById(R.id.delete).performClick();
		// Delete asks first; pressing ok in the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user.list("blood_fat").size());

		// Returns the details screen's own result to the list, which reloads down to the one
		// reading left; that reading must not carry the deleted id.
		shadowOf(records).receiveResult(open, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		waitFor(() -> items(list.getAdapter(), LipidRecord.class).size() == 1);
		assertTrue(newest.getId() != items(list.getAdapter(), LipidRecord.class).get(0).getId());

		// the last one deleted: the list gives way to the empty text
		user.list("blood_fat").remove(0);
		// The Store is emptied directly and a DELETE result is sent by hand, so the list's reload
		// finds nothing and shows error_text.
		shadowOf(records).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("option", "DELETE"));
		waitFor(() -> records.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
	}

	@Test
	public void valueMustLieAbove0AndIsKeptWithin10() throws Exception {
		LipidRecordAddActivity add = Robolectric.buildActivity(LipidRecordAddActivity.class).setup().get();
		// Saving with the field empty is refused with a toast.
		add.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入正常血脂范围值", ShadowToast.getTextOfLatestToast());
		EditText value = (EditText) add.findViewById(R.id.lipid_value);
		// Typing 12 is capped in the field itself and reads back as 10.0; saving 10 then lands in
		// level 2.
		value.setText("12");
		assertEquals("10.0", value.getText().toString());
		add.findViewById(R.id.right_btn).performClick();
		waitFor(() -> user.list("blood_fat").size() == 1);
		assertEquals(2, Json.integer(user.list("blood_fat").get(0).getAsJsonObject(), "level", -1));
	}
}
