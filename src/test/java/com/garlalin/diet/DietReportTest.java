/*
 * Exercises the day's analysis report and the weekly diet plan against the server stub, checking
 * displayed calories against numbers computed from the seed. Each test signs in, gives the user a
 * 1950 kcal target through basicInfo, builds the screen, then polls with waitFor until the stub's
 * answer reaches a view. Plan tests read the plans the stub keeps in diet_plans and compare the
 * screen's heat_budget with total, which sums MEAL_CALORIES over a plan's meal ids; shown does
 * this wait for the n-th stored plan. Copies of a plan are checked in the store's diet_records,
 * always under the store's lock.
 */
package com.garlalin.diet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garlalin.R;
import com.garlalin.activity.DietAnalysisActivity;
import com.garlalin.activity.DietPlanActivity;
import com.garlalin.activity.DietPlanListActivity;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static com.garlalin.diet.DietJoinTest.text;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diet analysis report of a day, and the weekly diet plan: view, swap a meal, copy it to the record. */
@RunWith(RobolectricTestRunner.class)
public class DietReportTest {

	/** The seed's meal combinations and their calories, summed from their foods. */
	private static final Map<Integer, Integer> MEAL_CALORIES = new HashMap<Integer, Integer>();
	static {
		// Each pair is a combination id and its kcal, and total looks ids up here. A plan naming
		// an id absent from this table makes get return null, and the unboxing in total then
		// throws.
		int[][] kcal = { { 401, 384 }, { 402, 301 }, { 403, 389 }, { 404, 390 }, { 405, 335 }, { 406, 341 }, { 407, 104 },
				{ 408, 91 } };
		for (int[] k : kcal) {
			MEAL_CALORIES.put(k[0], k[1]);
		}
	}

	/** Basic info of 170 cm, 65 kg, light activity: a target of 1950 kcal. */
	private static void basicInfo(ServerStub server, Store.User user) {
		// Writes go under the store's lock, the lock every test holds when it touches the store
		// while the stub is running.
		synchronized (server.store()) {
			JsonObject basic = user.object("diet_basic");
			basic.addProperty("height", 170);
			basic.addProperty("weight", 65);
			basic.addProperty("physical_activity", 0);
		}
	}

	@Test
	public void analysisOfADay() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			basicInfo(server, user);
			String today = LocalDate.now().toString();
			synchronized (server.store()) {
				// The day is given record id 7, the same diet_rec_id the report intent carries
				// below.
				user.object("diet_days").addProperty(today, 7);
				// breakfast: 250 g 牛奶 (135 kcal) and 80 g 馒头 (177); lunch: 200 g 番茄炒蛋; no dinner
				Object[][] recs = { { 0, 0, 141, 250 }, { 0, 0, 102, 80 }, { 1, 1, 201, 200 } };
				// Each row is diet_type, ingredients_type, ingredients_id and weight in grams. Ids
				// are numbered from 900 upward so each record is distinct.
				for (int i = 0; i < recs.length; i++) {
					user.list("diet_records").add(Json.obj("id", 900 + i, "date", today, "diet_type", recs[i][0],
							"ingredients_type", recs[i][1], "ingredients_id", recs[i][2], "ingredients_weight", recs[i][3]));
				}
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DietAnalysisActivity.class);
			// The report takes the day as epoch seconds of local midnight, so the test uses the
			// system default zone.
			intent.putExtra("diet_rec_id", 7).putExtra("date_time",
					LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
			final DietAnalysisActivity report = Robolectric.buildActivity(DietAnalysisActivity.class, intent).setup().get();
			final View breakfast = report.findViewById(R.id.breakfast_nutrition_heart_ly);
			// Breakfast shows 135 + 177 = 312 kcal once the stub has answered.
			waitFor("the report", () -> "312千卡".equals(viewText(breakfast, R.id.calory)));
			// 312 of the breakfast's 585 (30 % of 1950) is below 80 %
			assertEquals("偏低", viewText(breakfast, R.id.level_caloery));
			View structure = report.findViewById(R.id.breakfast_structure_ly);
			// The structure splits breakfast by food group: 馒头's 177 kcal goes in one rate view
			// and 牛奶's 135 kcal in the other.
			assertEquals("177千卡", viewText(structure, R.id.rate_gushu));
			assertEquals("135千卡", viewText(structure, R.id.rate_roudannai));
			// The day total is breakfast plus lunch, 312 + 172 = 484, with no dinner to add.
			assertEquals("全天摄入484千卡", text(report, R.id.summary_left));
			assertEquals("未记录晚餐，无法分析。", text(report, R.id.dinner_error));
			// With no dinner recorded, the report shows the error text and hides the dinner detail
			// block.
			assertEquals(View.GONE, report.findViewById(R.id.dinner_detail_ly).getVisibility());
			assertEquals("172千卡", viewText(report.findViewById(R.id.lunch_nutrition_heart_ly), R.id.calory));
		} finally {
			server.stop();
		}
	}

	@Test
	public void weeklyPlanSwapAMealThenCopyToday() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			basicInfo(server, user);
			final DietPlanActivity plan = Robolectric.buildActivity(DietPlanActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DietPlanActivity.class)).setup().get();
			// Calendar's DAY_OF_WEEK runs from 1 to 7, Sunday first. The layout holds one
			// diet_plan_content container for each value, looked up by name at run time.
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			final ViewGroup today = (ViewGroup) plan.findViewById(plan.getResources().getIdentifier(
					"diet_plan_content" + dayOfWeek, "id", plan.getPackageName()));
			// The container gets its meal views only after the plan has come back from the stub.
			waitFor("today's plan", () -> today.getChildCount() > 0);
			JsonObject kept;
			synchronized (server.store()) {
				// The first stored plan is the one on screen, and it is kept to compute totals.
				// Passing -1 to total swaps nothing, since no meal index matches.
				kept = user.list("diet_plans").get(0).getAsJsonObject();
			}
			// breakfast, morning, lunch, afternoon, dinner (no night meal in the seed)
			assertEquals(String.valueOf(total(kept, -1, 0)), text(plan, R.id.heat_budget));

			// swap lunch for the other lunch
			View lunch = null;
			// Each meal view is tagged with its diet_type as an Integer, and 1 is lunch. The loop
			// keeps the last match.
			for (int i = 0; i < today.getChildCount(); i++) {
				if (Integer.valueOf(1).equals(today.getChildAt(i).getTag())) {
					lunch = today.getChildAt(i);
				}
			}
			assertNotNull(lunch);
			lunch.findViewById(R.id.view_more).performClick();
			// Robolectric only records the started intent. The list screen is therefore built from
			// that intent by hand, and its result is later delivered back with receiveResult.
			Intent toList = shadowOf(plan).getNextStartedActivity();
			DietPlanListActivity list = Robolectric.buildActivity(DietPlanListActivity.class, toList).setup().get();
			final ListView meals = (ListView) list.findViewById(R.id.listview);
			waitFor("the lunches", () -> meals.getAdapter().getCount() == 2);
			// The test expects the two offered lunches to be 403 at position 0 and 404 at position
			// 1, and picks whichever one the plan does not hold. For example, a plan with lunch
			// 403 picks position 1, and total then uses 404's 390 kcal in place of 403's 389.
			int oldLunch = Json.integer(kept, "lunch", 0);
			int pick = oldLunch == 403 ? 1 : 0;
			meals.performItemClick(null, pick, 0);
			shadowOf(plan).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
			int newLunch = oldLunch == 403 ? 404 : 403;
			assertEquals(String.valueOf(total(kept, 1, newLunch)), text(plan, R.id.heat_budget));

			// Copying asks for confirmation in a dialog whose ok button sits in the dialog's
			// window. The copy reaches the store asynchronously, so the test waits for the first
			// record.
			plan.findViewById(R.id.copy_btn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
			waitFor("the plan in the record", () -> {
				synchronized (server.store()) {
					return user.list("diet_records").size() > 0;
				}
			});
			// Eleven records are 3 * 3 for the main meals plus 2 for the morning and afternoon
			// snacks, all dated today. The lunch food ids must match the swapped combination, not
			// the old one.
			synchronized (server.store()) {
				// 3 foods each for breakfast, lunch and dinner, 1 for each snack
				assertEquals(11, user.list("diet_records").size());
				// A TreeSet sorts the ids, so its toString can be compared with a fixed ordered
				// list.
				java.util.Set<Integer> lunchFoods = new java.util.TreeSet<Integer>();
				for (JsonElement e : user.list("diet_records")) {
					JsonObject rec = e.getAsJsonObject();
					assertEquals(LocalDate.now().toString(), Json.str(rec, "date"));
					if (Json.integer(rec, "diet_type", -1) == 1) {
						lunchFoods.add(Json.integer(rec, "ingredients_id", 0));
					}
				}
				// In the seed, 403 and 404 each map to a fixed set of three lunch foods.
				assertEquals(newLunch == 403 ? "[101, 201, 202]" : "[101, 112, 203]", lunchFoods.toString());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void copyTodayAfterViewingAnotherDay() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			basicInfo(server, user);
			final DietPlanActivity plan = Robolectric.buildActivity(DietPlanActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DietPlanActivity.class)).setup().get();
			shown(server, user, plan, 0);
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// Picks a different day within 1..7: the next day, or Friday when today is Saturday,
			// since there is no day 8 button. For example, Wednesday 4 gives 5, and Saturday 7
			// gives 6.
			int other = dayOfWeek == 7 ? 6 : dayOfWeek + 1;
			plan.findViewById(plan.getResources().getIdentifier("day" + other + "_of_week", "id", plan.getPackageName()))
					.performClick();
			// Viewing the other day makes the stub store a second plan, so the test waits for plan
			// 1 before going back to today.
			shown(server, user, plan, 1);
			// Going back to today before copying checks that the copy is dated today and not the
			// day last viewed.
			plan.findViewById(plan.getResources().getIdentifier("day" + dayOfWeek + "_of_week", "id", plan.getPackageName()))
					.performClick();

			plan.findViewById(R.id.copy_btn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
			waitFor("the plan in the record", () -> {
				synchronized (server.store()) {
					return user.list("diet_records").size() > 0;
				}
			});
			synchronized (server.store()) {
				for (JsonElement e : user.list("diet_records")) {
					assertEquals(LocalDate.now().toString(), Json.str(e.getAsJsonObject(), "date"));
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void anotherPlanForTheDay() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			basicInfo(server, user);
			final DietPlanActivity plan = Robolectric.buildActivity(DietPlanActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DietPlanActivity.class)).setup().get();
			shown(server, user, plan, 0);

			// "换一批": the day asked again gives the other combination of each meal
			plan.findViewById(R.id.exchange_a_lot).performClick();
			// The fresh plan is the second stored one, and its lunch must differ from the first
			// plan's lunch.
			JsonObject other = shown(server, user, plan, 1);
			JsonObject first;
			synchronized (server.store()) {
				first = user.list("diet_plans").get(0).getAsJsonObject();
			}
			assertTrue(Json.integer(first, "lunch", 0) != Json.integer(other, "lunch", 0));
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			ViewGroup today = (ViewGroup) plan.findViewById(plan.getResources().getIdentifier(
					"diet_plan_content" + dayOfWeek, "id", plan.getPackageName()));
			// Counting views tagged 1 shows that the old lunch view was replaced rather than kept
			// beside the new one.
			int lunches = 0;
			for (int i = 0; i < today.getChildCount(); i++) {
				lunches += Integer.valueOf(1).equals(today.getChildAt(i).getTag()) ? 1 : 0;
			}
			assertEquals(1, lunches);
		} finally {
			server.stop();
		}
	}

	@Test
	public void shareThePlanAndTheAnalysis() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			basicInfo(server, user);
			final DietPlanActivity plan = Robolectric.buildActivity(DietPlanActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DietPlanActivity.class)).setup().get();
			shown(server, user, plan, 0);
			DietTestSupport.shareToWeChat(plan, "营养配餐");

			String today = LocalDate.now().toString();
			synchronized (server.store()) {
				// A single 250 g 牛奶 breakfast record gives the report 135 kcal to wait for before
				// it is shared.
				user.object("diet_days").addProperty(today, 7);
				user.list("diet_records").add(Json.obj("id", 900, "date", today, "diet_type", 0, "ingredients_type", 0,
						"ingredients_id", 141, "ingredients_weight", 250));
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DietAnalysisActivity.class);
			intent.putExtra("diet_rec_id", 7).putExtra("date_time",
					LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
			final DietAnalysisActivity report = Robolectric.buildActivity(DietAnalysisActivity.class, intent).setup().get();
			final View breakfast = report.findViewById(R.id.breakfast_nutrition_heart_ly);
			waitFor("the report", () -> "135千卡".equals(viewText(breakfast, R.id.calory)));
			DietTestSupport.shareToWeChat(report, "今日饮食数据");
		} finally {
			server.stop();
		}
	}

	/** Waits for the server's plan number n of the day and its calories on the plan screen. */
	private static JsonObject shown(ServerStub server, Store.User user, DietPlanActivity plan, int n) throws Exception {
		// A one-slot array lets the lambda hand back the plan it read, because captured locals
		// must be effectively final.
		final JsonObject[] kept = new JsonObject[1];
		waitFor("plan " + n, () -> {
			synchronized (server.store()) {
				// Fewer than n + 1 stored plans means the wanted plan has not been fetched yet, so
				// the poll goes on.
				if (user.list("diet_plans").size() <= n) {
					return false;
				}
				kept[0] = user.list("diet_plans").get(n).getAsJsonObject();
			}
			// The plan is read inside the lock and the screen outside it. The wait ends only when
			// the heat budget matches that plan's total.
			return String.valueOf(total(kept[0], -1, 0)).equals(text(plan, R.id.heat_budget));
		});
		return kept[0];
	}

	/** The plan's calories, with the meal of one diet_type replaced by another combination. */
	private static int total(JsonObject plan, int swapped, int by) {
		// The index of each name is the diet_type that swapped refers to, so 1 is lunch and -1
		// matches none.
		String[] meals = { "breakfast", "lunch", "dinner", "morning", "afternoon", "night" };
		int sum = 0;
		for (int t = 0; t < meals.length; t++) {
			int id = t == swapped ? by : Json.integer(plan, meals[t], 0);
			// A meal id of 0 adds nothing; this is also the value Json.integer falls back to for a
			// missing key.
			sum += id == 0 ? 0 : MEAL_CALORIES.get(id);
		}
		return sum;
	}

	private static String viewText(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
