/*
 * Exercises the daily diet record screens under Robolectric against a server stub seeded with a
 * day whose calories are known. Each test signs in, seeds today's breakfast (246 kcal), opens the
 * home screen and waits until it shows a non-zero intake. It then walks into a sub-screen, and
 * changes there are checked both in the stub's store and on home after a pause and resume reload.
 * Screens are reached with `follow`, and the pending-start queue is drained before any tap whose
 * started intent is read.
 */
package com.garlalin.diet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.AddMealActivity;
import com.garlalin.activity.DietGroupActivity;
import com.garlalin.activity.DietHomeActivity;
import com.garlalin.activity.DiyFoodActivity;
import com.garlalin.activity.EditPhotoActivity;
import com.garlalin.activity.ViewPhotoActivity;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.bean.NameValue;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import static com.garlalin.diet.DietJoinTest.text;
import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily record: delete a food from a meal, the calendar, a custom food and a photo of a meal. */
@RunWith(RobolectricTestRunner.class)
public class DietDayTest {

	/** 1950 kcal a day; today's breakfast: 150 g rice (174 kcal) and 50 g egg (72 kcal). */
	private static Store.User seed(ServerStub server) {
		// The 50 g egg record, added on top of `seedToday`'s 150 g of rice, brings breakfast to
		// 174 + 72 = 246 kcal.
		Store.User user = DietTestSupport.signIn(server);
		DietHubTest.seedToday(server, user);
		// The store is locked while the list changes, because the stub answers requests on other
		// threads.
		synchronized (server.store()) {
			user.list("diet_records").add(Json.obj("id", 901, "date", LocalDate.now().toString(), "diet_type", 0,
					"ingredients_type", 0, "ingredients_id", 131, "ingredients_weight", 50.0));
		}
		return user;
	}

	/**
	 * Returns the controller rather than the activity, so tests can pause and resume home to make
	 * it reload. The wait for a leading digit 1–9 means the day's figures have arrived.
	 */
	private static ActivityController<DietHomeActivity> home() throws Exception {
		ActivityController<DietHomeActivity> c = Robolectric.buildActivity(DietHomeActivity.class).setup();
		final DietHomeActivity home = c.get();
		waitFor("the day", () -> text(home, R.id.englobe_energy).matches("[1-9].*"));
		return c;
	}

	@Test
	public void deleteAFoodFromBreakfast() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = seed(server);
			ActivityController<DietHomeActivity> c = home();
			final DietHomeActivity home = c.get();
			assertEquals("246千卡", text(home, R.id.englobe_energy));
			ExpandableListView list = (ExpandableListView) home.findViewById(R.id.food_record);
			// Group 0 of the food record is breakfast, and tapping it opens that meal's list.
			list.performItemClick(null, 0, 0);
			final DietGroupActivity group = follow(home, DietGroupActivity.class).get();
			assertEquals("小计：246千卡", text(group, R.id.food_calorie));
			((ListView) group.findViewById(R.id.listview)).performItemClick(null, 0, 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
			// Deleting row 0 (the rice, 174 kcal) leaves only the egg, so the subtotal falls from
			// 246 to 72.
			waitFor("the subtotal", () -> "小计：72千卡".equals(text(group, R.id.food_calorie)));
			synchronized (server.store()) {
				assertEquals(1, user.list("diet_records").size());
			}
			// Home learns of the delete only when it reloads on resume.
			c.pause().resume();
			waitFor("the day's intake", () -> "72千卡".equals(text(home, R.id.englobe_energy)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void calendarMarksAndOpensAnEarlierDay() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = seed(server);
			LocalDate first = LocalDate.now().withDayOfMonth(1);
			// When today is the 1st there is no earlier day in the month. The extra record is then
			// skipped and the checks fall back to today's figures.
			boolean earlier = !first.equals(LocalDate.now());
			if (earlier) {
				synchronized (server.store()) {
					// 100 g rice on the first of the month
					user.list("diet_records").add(Json.obj("id", 902, "date", first.toString(), "diet_type", 1,
							"ingredients_type", 0, "ingredients_id", 101, "ingredients_weight", 100.0));
				}
			}
			final DietHomeActivity home = home().get();
			home.findViewById(R.id.title_text).performClick();
			assertEquals(View.VISIBLE, home.findViewById(R.id.calendar).getVisibility());
			final Object calendarAdapter = DietRecordTest.field(home, "calendarAdapter");
			// The calendar's record list is expected to hold one entry per day with records. That
			// gives two days when the 1st has its own record, otherwise just today.
			waitFor("the month", () -> ((List<?>) DietRecordTest.field(calendarAdapter, "records")).size() == (earlier ? 2 : 1));
			GridView grid = (GridView) home.findViewById(R.id.list_calendar);
			// The test takes `previousDay` to be the cell of the 1st. It reads the cell's view
			// straight from the adapter, since the grid may not have laid it out.
			int previousDay = (Integer) DietRecordTest.field(calendarAdapter, "previousDay");
			View cell = grid.getAdapter().getView(previousDay, null, grid);
			assertEquals(View.VISIBLE, cell.findViewById(R.id.has_record).getVisibility());
			cell.findViewById(R.id.day_ly).performClick();
			assertEquals(View.GONE, home.findViewById(R.id.calendar).getVisibility());
			// 100 g of rice comes to 116 kcal at the seed's 174 kcal per 150 g. When the 1st is
			// today, the day opened is today at 246.
			String expected = earlier ? "116千卡" : "246千卡";
			waitFor("the first of the month", () -> expected.equals(text(home, R.id.englobe_energy)));
		} finally {
			server.stop();
		}
	}

	/** Types the characters into the field through its key listener, as the keyboard does; returns its text. */
	private static String type(EditText field, String chars) {
		for (char ch : chars.toCharArray()) {
			// Only digits and '.' are supported. '.' sends `KEYCODE_PERIOD`, and a digit d sends
			// `KEYCODE_0` + d. For "1.5" the keys are 1, period, 5, so a field that takes whole
			// numbers only ends up with "15".
			int code = ch == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + (ch - '0');
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		return field.getText().toString();
	}

	private static AddMealActivity breakfast(DietHomeActivity home) {
		// Earlier starts are drained so `follow` picks up the one the breakfast tap makes.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		home.findViewById(R.id.breakfast).performClick();
		return follow(home, AddMealActivity.class).get();
	}

	@Test
	public void createACustomFoodIntoBreakfast() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = seed(server);
			ActivityController<DietHomeActivity> c = home();
			final DietHomeActivity home = c.get();
			AddMealActivity meal = breakfast(home);
			meal.findViewById(R.id.myself).performClick();
			final DiyFoodActivity diy = follow(meal, DiyFoodActivity.class).get();
			((EditText) diy.findViewById(R.id.food_name)).setText("杂粮饼");
			// `setText` would skip the field's key listener, so the quantity is typed key by key
			// to show that the period is dropped.
			assertEquals("15", type((EditText) diy.findViewById(R.id.food_num), "1.5")); // whole numbers only
			((EditText) diy.findViewById(R.id.food_unit)).setText("个");
			assertEquals("300", type((EditText) diy.findViewById(R.id.food_calorie), "30.0"));
			diy.findViewById(R.id.right_btn).performClick();
			waitFor("the upload", diy::isFinishing);
			synchronized (server.store()) {
				assertEquals("杂粮饼", Json.str(user.list("diet_custom").get(0).getAsJsonObject(), "name"));
			}
			c.pause().resume();
			// The custom food counts 300 kcal, because "30.0" became "300". 246 + 300 gives the
			// day's 546.
			waitFor("the day's intake", () -> "546千卡".equals(text(home, R.id.englobe_energy)));
			ExpandableListView list = (ExpandableListView) home.findViewById(R.id.food_record);
			// The new food is the third child of breakfast, after the rice and the egg.
			FoodRecordDetail mine = (FoodRecordDetail) list.getExpandableListAdapter().getChild(0, 2);
			assertEquals("杂粮饼", mine.getIngredients_name());
			assertEquals(300, mine.getIngredients_calory());
		} finally {
			server.stop();
		}
	}

	@Test
	public void photoOfAMealThenViewAndDeleteIt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = seed(server);
			ActivityController<DietHomeActivity> c = home();
			final DietHomeActivity home = c.get();
			AddMealActivity meal = breakfast(home);
			meal.findViewById(R.id.photo).performClick();
			File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meal.jpg");
			// A real 8×8 JPEG is written to the cache, so the photo screen has a file to load.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
			// The camera's result is answered with this file's path under `photo_path`, which
			// leads on to the photo edit screen.
			shadowOf(meal).receiveResult(shadowOf(meal).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("photo_path", picture.getPath()));
			final EditPhotoActivity edit = follow(meal, EditPhotoActivity.class).get();
			((EditText) edit.findViewById(R.id.edit_food_name)).setText("牛肉面");
			assertEquals("450", type((EditText) edit.findViewById(R.id.edit_food_calorie), "45.0")); // whole numbers only
			edit.findViewById(R.id.right_btn).performClick();
			waitFor("the upload", edit::isFinishing);

			c.pause().resume();
			// The photo meal counts 450 kcal, because "45.0" became "450". All three items are
			// breakfast, so both the day and group 0 reach 246 + 450 = 696.
			waitFor("the day's intake", () -> "696千卡".equals(text(home, R.id.englobe_energy)));
			ExpandableListView list = (ExpandableListView) home.findViewById(R.id.food_record);
			assertEquals(696, ((NameValue) list.getExpandableListAdapter().getGroup(0)).getValue());
			FoodRecordDetail photo = (FoodRecordDetail) list.getExpandableListAdapter().getChild(0, 2);
			assertEquals(3, photo.getIngredients_type());
			// Ingredient type 3 marks the photo entry, and its image path must point under the
			// server's `/files/diet/`.
			assertTrue(photo.getIngredients_img().contains("/files/diet/"));

			while (shadowOf(home).getNextStartedActivity() != null) {
			}
			list.expandGroup(0);
			// Once group 0 is expanded, flat position 0 is its header and positions 1–3 its
			// children, so 3 is the photo.
			list.performItemClick(null, 3, 0);
			final ViewPhotoActivity view = follow(home, ViewPhotoActivity.class).get();
			assertEquals("牛肉面", text(view, R.id.food_name));
			view.findViewById(R.id.delete_ly).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
			waitFor("the delete", view::isFinishing);
			synchronized (server.store()) {
				// After the photo is deleted, only the two seeded records are left.
				assertEquals(2, user.list("diet_records").size());
			}
		} finally {
			server.stop();
		}
	}
}
