/*
 * Exercises the glucose screens under Robolectric against a fresh ServerStub for each test,
 * started with the user signed in by setUp and stopped by tearDown. Readings are seeded into the
 * stub with GlucoseApi.meterReading or typed on the add screen. Checks read either the stub's
 * stored "glucose" list through kept() or the screens' adapters, charts and text. Work finishes
 * asynchronously, so checks after a click go through waitFor, which fails when its condition is
 * never met. Private fragments and charts are reached with field.
 */
package com.garlalin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.garlalin.R;
import com.garlalin.activity.ChartActivity;
import com.garlalin.activity.ControlObjectiveActivity;
import com.garlalin.activity.GlucoseRecordActivity;
import com.garlalin.activity.GlucoseRecordAddActivity;
import com.garlalin.activity.GlucoseRecordAnalysisActivity;
import com.garlalin.activity.GlucoseRecordDetailsActivity;
import com.garlalin.activity.GlucoseRecordsActivity;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.GlucoseDayRecord;
import com.garlalin.bean.GlucoseRecord;
import com.garlalin.fragment.GlucoseCurveFragment;
import com.garlalin.server.stub.GlucoseApi;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Blood glucose against the server stand-in (GlucoseApi): a reading recorded by hand and its
 * analysis; the records screen's list, curve and table tabs; one reading confirmed, annotated or
 * deleted; the scatter by meal slot, the chart analysis by date range and the control targets; the
 * old list. Then the rules they rest on: the slot chosen in the menu is the acktype sent, the value
 * is kept within 0-35, and the level follows the slot and the user's control targets.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseTest {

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

	// ---- helpers (LipidTest uses waitFor and items) ----

	/** HealthSupport.waitFor, then the condition must hold. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Unlike BloodPressureTest's version, this one asserts the condition after waiting, so a
		// timeout fails here with "condition not reached".
		HealthSupport.waitFor(done);
		assertTrue("condition not reached", done.call());
	}

	/** Picks a row of the latest popup menu (the time-slot menus). */
	static void pickInPopup(int position) {
		// Takes the popup most recently shown in the app, so it must be called right after the
		// click that opens the menu. The item id passed equals the position.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_dialog);
		list.performItemClick(null, position, position);
	}

	/** The items of the given class that a (possibly header-wrapped) adapter holds. */
	static <T> List<T> items(ListAdapter adapter, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// A null adapter gives an empty list. The isInstance filter drops header and other
		// entries, so indexes in the result are not adapter positions.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				out.add(type.cast(adapter.getItem(i)));
			}
		}
		return out;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Seconds since the epoch of today (plus days) at hour:minute, local time. */
	static long at(int days, int hour, int minute) {
		// Moves the date first, then sets the clock, with seconds and milliseconds zeroed; at(-1,
		// 21, 0) is yesterday at 21:00:00.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private JsonArray kept() {
		return user.list("glucose");
	}

	/** Today 07:30 空腹 5.6 (normal), today 09:10 早餐后 12.5 (high), yesterday 21:00 睡前 3.5 (low). */
	private void threeReadings() {
		GlucoseApi.meterReading(server.store(), user, 5.6, at(0, 7, 30), 0);
		GlucoseApi.meterReading(server.store(), user, 12.5, at(0, 9, 10), 1);
		GlucoseApi.meterReading(server.store(), user, 3.5, at(-1, 21, 0), 6);
	}

	/**
	 * Opens the records screen with monitor_id 1; its tabs are reached through the screen's
	 * private fragment fields.
	 */
	private GlucoseRecordActivity records() {
		return Robolectric.buildActivity(GlucoseRecordActivity.class, new Intent().putExtra("monitor_id", 1)).setup()
				.get();
	}

	private static ListView recordList(final Fragment fragment) throws Exception {
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			list[0] = fragment.getView() == null ? null
					: (ListView) fragment.getView().findViewById(R.id.glucose_record_list);
			// Returns only once the fragment has a view and its adapter holds at least one
			// GlucoseRecord.
			return list[0] != null && !items(list[0].getAdapter(), GlucoseRecord.class).isEmpty();
		});
		return list[0];
	}

	// ---- jobs ----

	@Test
	public void readingRecordedByHandShowsItsAnalysis() throws Exception {
		GlucoseRecordAddActivity add = Robolectric.buildActivity(GlucoseRecordAddActivity.class,
				new Intent().putExtra("monitor_id", 1)).setup().get();
		((EditText) add.findViewById(R.id.glucose_value)).setText("8.6");
		add.findViewById(R.id.line_time).performClick();
		pickInPopup(2); // 早餐后
		assertEquals("早餐后", ((TextView) add.findViewById(R.id.tex_time_select)).getText().toString());
		((EditText) add.findViewById(R.id.tex_remarks)).setText("早饭后两小时");
		add.findViewById(R.id.right_btn).performClick();
		// Saving starts the analysis screen for a result once the stub has answered, so a started
		// activity shows the save is done.
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

		assertEquals(1, kept().size());
		JsonObject kept = kept().get(0).getAsJsonObject();
		assertEquals(1, Json.integer(kept, "type", -1));
		assertEquals(3, Json.integer(kept, "level", -1)); // 8.6 after a meal is within <10.0
		assertEquals("早饭后两小时", Json.str(kept, "comment"));
		Intent next = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(GlucoseRecordAnalysisActivity.class.getName(), next.getComponent().getClassName());

		GlucoseRecordAnalysisActivity analysis = Robolectric.buildActivity(GlucoseRecordAnalysisActivity.class, next)
				.setup().get();
		// Level 3 reads 血糖正常, the first hand reading of the day earns 5 points, and the tip quotes
		// the 早餐后 target.
		assertEquals("血糖正常", ((TextView) analysis.findViewById(R.id.record_level)).getText().toString());
		assertEquals("获得5积分", ((TextView) analysis.findViewById(R.id.record_point)).getText().toString());
		assertEquals("早餐后血糖的控制目标为 4.4-10.0 mmol/L。",
				((TextView) analysis.findViewById(R.id.record_tips)).getText().toString());
		assertEquals(2, ((LinearLayout) analysis.findViewById(R.id.articles_layout)).getChildCount()); // article + divider
	}

	@Test
	public void recordsTabListsReadingsNewestFirstAndOpensOne() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		Fragment fragment = (Fragment) field(host, "mRecordFragment");
		ListView list = recordList(fragment);
		List<GlucoseRecord> rows = items(list.getAdapter(), GlucoseRecord.class);
		// Newest first: today's 12.5 at 09:10 (level 4) leads, and yesterday's 3.5 at 睡前 (level 2)
		// is last.
		assertEquals(3, rows.size());
		assertEquals(12.5, rows.get(0).getValue(), 0.001);
		assertEquals(4, rows.get(0).getLevel());
		assertEquals(3.5, rows.get(2).getValue(), 0.001);
		assertEquals(2, rows.get(2).getLevel());

		HealthSupport.clearStarted();
		// Adapter position 1 opens rows.get(0), the 12.5 reading, because position 0 is not a
		// record. The record travels as the Serializable extra GLUCOSE_RECORD.
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(GlucoseRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(12.5, ((GlucoseRecord) details.getSerializableExtra("GLUCOSE_RECORD")).getValue(), 0.001);
	}

	@Test
	public void curveTabHoldsTheWindowsPointsBySlot() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		((RadioGroup) host.findViewById(R.id.radiogroup_record)).check(R.id.radio_curve);
		Fragment fragment = (Fragment) field(host, "mLineChartFragment");
		final LineChart chart = (LineChart) field(fragment, "lineChart");
		// Today's window has 24 x values, one per hour, and each point's x is its hour: 07:30
		// gives 7 and 09:10 gives 9.
		waitFor(() -> chart.getData() != null);
		// today only: the two readings of today, x = whole hours since midnight
		List<Entry> points = chart.getData().getDataSetByIndex(0).getYVals();
		assertEquals(2, points.size());
		assertEquals(5.6f, points.get(0).getVal(), 0.001f);
		assertEquals(7, points.get(0).getXIndex());
		assertEquals(9, points.get(1).getXIndex());
		assertEquals(24, chart.getData().getXVals().size());

		// 3 days, slot 睡前 only
		((RadioGroup) fragment.getView().findViewById(R.id.chart_group_tab)).check(R.id.three_day);
		// Three days give 72 x values. The window ends today, so yesterday starts at 24 and its
		// 21:00 reading lands at 24 + 21 = 45.
		waitFor(() -> chart.getData().getXVals().size() == 72);
		fragment.getView().findViewById(R.id.tex_time_select).performClick();
		// Position 7 of the curve's slot menu is 睡前; that filter leaves the single bedtime
		// reading.
		pickInPopup(7); // 睡前
		waitFor(() -> chart.getData().getXVals().size() == 72
				&& chart.getData().getDataSetByIndex(0).getYVals().size() == 1);
		Entry bedtime = chart.getData().getDataSetByIndex(0).getYVals().get(0);
		assertEquals(3.5f, bedtime.getVal(), 0.001f);
		assertEquals(24 + 21, bedtime.getXIndex());
	}

	@Test
	public void tableTabShowsEachDaysReadingsBySlot() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		((RadioGroup) host.findViewById(R.id.radiogroup_record)).check(R.id.radio_table);
		final Fragment fragment = (Fragment) field(host, "mTableFragment");
		final ListView[] table = new ListView[1];
		waitFor(() -> {
			table[0] = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.record_table_list);
			// One row per day that has readings: today and yesterday.
			return table[0] != null && table[0].getAdapter().getCount() == 2;
		});
		GlucoseDayRecord today = (GlucoseDayRecord) table[0].getAdapter().getItem(0);
		assertEquals(2, today.getContent().size());
		View row = table[0].getAdapter().getView(0, null, table[0]);
		// Each value sits in the column of its slot: 5.6 under fasting, 12.5 under
		// after_breakfast_2h, and yesterday's 3.5 under before_going_to_bed.
		assertEquals("5.6", ((TextView) row.findViewById(R.id.fasting)).getText().toString());
		assertEquals("12.5", ((TextView) row.findViewById(R.id.after_breakfast_2h)).getText().toString());
		View yesterday = table[0].getAdapter().getView(1, null, table[0]);
		assertEquals("3.5", ((TextView) yesterday.findViewById(R.id.before_going_to_bed)).getText().toString());
	}

	@Test
	public void meterReadingConfirmedInAnotherSlotIsJudgedAgain() throws Exception {
		// 8.6 synced as 空腹 is high; confirmed as 早餐后 it is normal
		JsonObject synced = GlucoseApi.meterReading(server.store(), user, 8.6, at(0, 8, 0), 0);
		// A synced reading keeps the slot the meter gave, type 0, and under it 8.6 is level 4.
		assertEquals(4, Json.integer(synced, "level", -1));
		GlucoseRecord record = new com.google.gson.Gson().fromJson(synced, GlucoseRecord.class);
		GlucoseRecordDetailsActivity details = Robolectric.buildActivity(GlucoseRecordDetailsActivity.class,
				new Intent().putExtra("GLUCOSE_RECORD", record)).setup().get();
		assertEquals("设备同步", ((TextView) details.findViewById(R.id.glucose_source)).getText().toString());
		// For this unconfirmed synced reading, the details screen shows 设备同步 as its source and
		// asks the user to save to see advice.
		assertEquals("点击“保存”查看指导建议", ((TextView) details.findViewById(R.id.tex_warning)).getText().toString());
		details.findViewById(R.id.tex_time_select).performClick();
		// In the details menu position 1 is 早餐后, saved as type 1, whereas on the add screen 早餐后 is
		// position 2.
		pickInPopup(1); // 早餐后
		details.findViewById(R.id.right_btn).performClick();
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

		JsonObject kept = kept().get(0).getAsJsonObject();
		// Saving marks the reading confirmed = 2, stores type 1 and judges it again as level 3.
		assertEquals(2, Json.integer(kept, "confirmed", -1));
		assertEquals(1, Json.integer(kept, "type", -1));
		assertEquals(3, Json.integer(kept, "level", -1));
		Intent analysis = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(GlucoseRecordAnalysisActivity.class.getName(), analysis.getComponent().getClassName());

		// Once the analysis returns OK, the details screen ends with option UPDATE and
		// time_domain_id 1, the slot just chosen.
		shadowOf(details).receiveResult(analysis, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals("UPDATE", shadowOf(details).getResultIntent().getStringExtra("option"));
		assertEquals(1, shadowOf(details).getResultIntent().getIntExtra("time_domain_id", -1));
	}

	@Test
	public void confirmedReadingAnnotated() throws Exception {
		GlucoseApi.meterReading(server.store(), user, 6.0, at(0, 7, 0), 0);
		// confirmed set to 1 directly in the stub. Saving then stores the remark, toasts 更新备注成功
		// and finishes the screen.
		Json.find(kept(), "id", 1).addProperty("confirmed", 1);
		GlucoseRecord record = new com.google.gson.Gson().fromJson(kept().get(0), GlucoseRecord.class);
		GlucoseRecordDetailsActivity details = Robolectric.buildActivity(GlucoseRecordDetailsActivity.class,
				new Intent().putExtra("GLUCOSE_RECORD", record)).setup().get();
		((EditText) details.findViewById(R.id.tex_remarks)).setText("运动后");
		details.findViewById(R.id.right_btn).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals("运动后", Json.str(kept().get(0).getAsJsonObject(), "comment"));
		assertEquals("更新备注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("UPDATE", shadowOf(details).getResultIntent().getStringExtra("option"));
	}

	@Test
	public void slotChosenForOneReadingStaysWithIt() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		final ListView list = recordList((Fragment) field(host, "mRecordFragment"));
		HealthSupport.clearStarted();
		list.performItemClick(null, 1, 1); // 12.5 早餐后
		Intent open = shadowOf(host).getNextStartedActivity();
		GlucoseRecordDetailsActivity details = Robolectric.buildActivity(GlucoseRecordDetailsActivity.class, open)
				.setup().get();
		details.findViewById(R.id.tex_time_select).performClick();
		// In the details menu position 7 is 凌晨. The result chain is replayed by hand: the analysis
		// OK goes to the details screen, then its result goes to the records screen, which reloads
		// all 3 rows.
		pickInPopup(7); // 凌晨
		details.findViewById(R.id.right_btn).performClick();
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent());
		shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		waitFor(() -> items(list.getAdapter(), GlucoseRecord.class).size() == 3);

		// the next reading opened shows its own slot
		list.performItemClick(null, 2, 2); // 5.6 空腹
		GlucoseRecordDetailsActivity other = Robolectric.buildActivity(GlucoseRecordDetailsActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("空腹", ((TextView) other.findViewById(R.id.tex_time_select)).getText().toString());
	}

	@Test
	public void readingDeletedFromItsPageLeavesTheList() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		Fragment fragment = (Fragment) field(host, "mRecordFragment");
		final ListView list = recordList(fragment);
		HealthSupport.clearStarted();
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();

		GlucoseRecordDetailsActivity details = Robolectric.buildActivity(GlucoseRecordDetailsActivity.class, open)
				.setup().get();
		// Delete asks for confirmation in a dialog. Its ok button removes the reading from the
		// stub, toasts 删除成功！ and finishes the details screen.
		details.findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除当前记录？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, kept().size());
		assertEquals(null, Json.find(kept(), "value", 12.5));

		// Handing the details result to the records screen makes it reload, leaving 2 rows with
		// the 5.6 reading first.
		shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		waitFor(() -> items(list.getAdapter(), GlucoseRecord.class).size() == 2);
		assertEquals(5.6, items(list.getAdapter(), GlucoseRecord.class).get(0).getValue(), 0.001);
	}

	@Test
	public void scatterByMealSlotCountsLevels() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		final GlucoseCurveFragment curve = new GlucoseCurveFragment();
		// The curve fragment is put in fragment_container by hand, and the transaction is run at
		// once so getView() works below.
		host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, curve).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final LinearLayout chart = (LinearLayout) curve.getView().findViewById(R.id.chart_layout);
		waitFor(() -> chart.getChildCount() == 1);
		assertEquals("1", ((TextView) curve.getView().findViewById(R.id.low_text)).getText().toString());
		assertEquals("1", ((TextView) curve.getView().findViewById(R.id.normal_text)).getText().toString());
		assertEquals("1", ((TextView) curve.getView().findViewById(R.id.high_text)).getText().toString());
		// Series 0, 1 and 2 hold the low, normal and high readings. x is the time of day in hours
		// with minutes as a fraction, so 07:30 gives 7.5.
		XYMultipleSeriesDataset data = ((GraphicalView) chart.getChildAt(0)).getDataset();
		assertEquals(21.0, data.getSeriesAt(0).getX(0), 0.001); // low: 睡前 at 21:00
		assertEquals(7.5, data.getSeriesAt(1).getX(0), 0.001); // normal: 07:30
		assertEquals(12.5, data.getSeriesAt(2).getY(0), 0.001); // high
	}

	@Test
	public void curveOfAnEmptyRangeDropsThePreviousCounts() throws Exception {
		threeReadings();
		GlucoseRecordActivity host = records();
		final GlucoseCurveFragment curve = new GlucoseCurveFragment();
		host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, curve).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final TextView high = (TextView) curve.getView().findViewById(R.id.high_text);
		waitFor(() -> "1".equals(high.getText().toString()));
		// Feeds the fragment an end date of 2000-01-01 as if it came from the date picker. No
		// reading falls in that range, so the counts must drop to 0 rather than keep 1.
		curve.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("name", "end_time").putExtra("value", "2000-01-01"));
		waitFor(() -> "0".equals(high.getText().toString()));
	}

	@Test
	public void chartAnalysisByDateRangeAndItsTargets() throws Exception {
		threeReadings();
		// The 9.0 reading is left out of the chart's opening range, so the first table shows 2
		// days.
		GlucoseApi.meterReading(server.store(), user, 9.0, at(-20, 7, 0), 0); // outside the last 15 days
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
		final ListView table = (ListView) chart.findViewById(R.id.record_table_list);
		waitFor(() -> table.getAdapter().getCount() == 2);
		assertEquals("1", ((TextView) chart.findViewById(R.id.low_text)).getText().toString());
		assertEquals("1", ((TextView) chart.findViewById(R.id.normal_text)).getText().toString());
		assertEquals("1", ((TextView) chart.findViewById(R.id.high_text)).getText().toString());
		GraphicalView scatter = (GraphicalView) ((LinearLayout) chart.findViewById(R.id.chart_layout)).getChildAt(0);
		assertEquals(15.5, scatter.getRenderer().getYAxisMax(), 0.001); // highest 12.5 + 3

		// a start date 25 days back takes in the older reading
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -25);
		String start = new java.text.SimpleDateFormat("yyyy-MM-dd").format(from.getTime());
		chart.findViewById(R.id.startdate_bt).performClick();
		Intent pick = shadowOf(chart).getNextStartedActivityForResult().intent;
		// The pick comes back as name "start_time" with a yyyy-MM-dd value 25 days ago. The table
		// then has 3 days, and the old fasting 9.0 adds a second high reading.
		shadowOf(chart).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("name", "start_time").putExtra("value", start));
		waitFor(() -> table.getAdapter().getCount() == 3);
		assertEquals("2", ((TextView) chart.findViewById(R.id.high_text)).getText().toString());

		HealthSupport.clearStarted();
		// The target button opens ControlObjectiveActivity, whose 4 rows come from the stub; the
		// first row is the fasting target 4.4-7.0.
		chart.findViewById(R.id.target).performClick();
		Intent targets = shadowOf(chart).getNextStartedActivity();
		assertEquals(ControlObjectiveActivity.class.getName(), targets.getComponent().getClassName());
		ControlObjectiveActivity objective = Robolectric.buildActivity(ControlObjectiveActivity.class, targets).setup()
				.get();
		final ListView content = (ListView) objective.findViewById(R.id.content_list);
		waitFor(() -> content.getAdapter().getCount() == 4);
		ContentInfo fasting = (ContentInfo) content.getAdapter().getItem(0);
		assertEquals("空腹血糖", fasting.getTitle());
		assertEquals("4.4-7.0", String.valueOf(fasting.getValue()));
	}

	@Test
	public void oldRecordListDeletesAnUnconfirmedReading() throws Exception {
		threeReadings();
		GlucoseRecordsActivity old = Robolectric.buildActivity(GlucoseRecordsActivity.class).setup().get();
		final ListView list = (ListView) old.findViewById(R.id.glucose_record_list);
		waitFor(() -> items(list.getAdapter(), GlucoseRecord.class).size() == 3);
		// The long-click listener is called directly at position 1, the first record. Confirming
		// deletes it in both the stub and the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> items(list.getAdapter(), GlucoseRecord.class).size() == 2);
		assertEquals(2, kept().size());
	}

	@Test
	public void oldRecordListPullsAgainAfterAPullWithNoNetwork() throws Exception {
		threeReadings();
		GlucoseRecordsActivity old = Robolectric.buildActivity(GlucoseRecordsActivity.class).setup().get();
		final ListView list = (ListView) old.findViewById(R.id.glucose_record_list);
		waitFor(() -> items(list.getAdapter(), GlucoseRecord.class).size() == 3);
		// With the stub stopped, a pull ends in the network toast. The test then checks that a
		// later pull still refreshes once the stub runs again.
		server.stop();
		pull(list);
		waitFor(() -> "网络连接错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// start(0) and pointApp bring the stub back and point the app at it. The earlier readings
		// are still in its store, so with the new 6.1 reading the next pull shows 4.
		server.start(0).pointApp();
		GlucoseApi.meterReading(server.store(), user, 6.1, at(0, 12, 0), 2);
		pull(list);
		waitFor(() -> items(list.getAdapter(), GlucoseRecord.class).size() == 4);
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pull(ListView list) {
		// All events share one timestamp. Twelve moves of 50 px, from y 60 to 610, drag the list
		// 600 px down from its top before release.
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 610, 0));
	}

	// ---- rules ----

	@Test
	public void valueIsKeptWithin35AndRequired() throws Exception {
		GlucoseRecordAddActivity add = Robolectric.buildActivity(GlucoseRecordAddActivity.class).setup().get();
		// Saving with an empty value only toasts 请输入血糖值 and stores nothing.
		add.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入血糖值", ShadowToast.getTextOfLatestToast());
		EditText value = (EditText) add.findViewById(R.id.glucose_value);
		// The field clamps as it is edited: "40" becomes "35.0" at once, and that is the value
		// saved.
		value.setText("40");
		assertEquals("35.0", value.getText().toString());
		add.findViewById(R.id.right_btn).performClick();
		waitFor(() -> kept().size() == 1);
		JsonObject kept = kept().get(0).getAsJsonObject();
		assertEquals(35.0, kept.get("value").getAsDouble(), 0.001);
		assertEquals(7, Json.integer(kept, "type", -1)); // the default slot, 凌晨
		// With no slot picked the reading is saved as type 7, and 35.0 there is level 5.
		assertEquals(5, Json.integer(kept, "level", -1));
	}

	@Test
	public void levelFollowsTheSlotAndTheUsersTargets() throws Exception {
		// 6.5: normal before a meal under 4.4-7.0; high once the fasting target is 4.4-6.1
		assertEquals(3, Json.integer(GlucoseApi.meterReading(server.store(), user, 6.5, at(0, 6, 0), 0), "level", -1));
		JsonObject targets = new JsonObject();
		targets.addProperty("fasting_glucose", "4.4-6.1");
		user.object("profiles").add("target", targets);
		assertEquals(4, Json.integer(GlucoseApi.meterReading(server.store(), user, 6.5, at(0, 6, 5), 0), "level", -1));
		// Type 3 across its bands: 9.9 gives level 3, 4.0 gives 2, 2.9 gives 1 and 17.0 gives 5.
		assertEquals(3, Json.integer(GlucoseApi.meterReading(server.store(), user, 9.9, at(0, 6, 10), 3), "level", -1));
		assertEquals(2, Json.integer(GlucoseApi.meterReading(server.store(), user, 4.0, at(0, 6, 15), 3), "level", -1));
		assertEquals(1, Json.integer(GlucoseApi.meterReading(server.store(), user, 2.9, at(0, 6, 20), 3), "level", -1));
		assertEquals(5, Json.integer(GlucoseApi.meterReading(server.store(), user, 17.0, at(0, 6, 25), 3), "level", -1));

		// the analysis of a second reading by hand the same day earns no points
		for (String v : new String[] { "5.0", "5.2" }) {
			// Two hand readings on the same day: the first earns 5 points and the second earns 0.
			GlucoseRecordAddActivity add = Robolectric.buildActivity(GlucoseRecordAddActivity.class).setup().get();
			((EditText) add.findViewById(R.id.glucose_value)).setText(v);
			add.findViewById(R.id.right_btn).performClick();
			waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
			Intent next = shadowOf(add).getNextStartedActivity();
			GlucoseRecordAnalysisActivity analysis = Robolectric.buildActivity(GlucoseRecordAnalysisActivity.class, next)
					.setup().get();
			assertEquals("5.0".equals(v) ? "获得5积分" : "获得0积分",
					((TextView) analysis.findViewById(R.id.record_point)).getText().toString());
		}
	}
}
