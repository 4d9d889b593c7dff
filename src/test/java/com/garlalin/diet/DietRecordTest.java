/*
 * Drives the diet home screen through a full food entry against the server stub. The seeded user
 * signs in and gets basic info that sets the day's target. A tap on breakfast opens the meal
 * screen, where a common food is picked and weighed, and the home screen is then resumed so it
 * reads the day again. Writes to the store are wrapped in the store's lock, as every test does
 * while the stub runs. The server is stopped in finally so a failed assertion does not leave it
 * running.
 */
package com.garlalin.diet;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.AddFoodActivity;
import com.garlalin.activity.AddMealActivity;
import com.garlalin.activity.DietHomeActivity;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.bean.NameValue;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The daily diet record: add a food to a meal and see the day with its calories summed from the records. */
@RunWith(RobolectricTestRunner.class)
public class DietRecordTest {

	@Test
	public void addFoodToBreakfastShowsInTheDay() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			// basic info: 170 cm, 65 kg, light activity -> (170-105) * 30 = 1950 kcal a day
			synchronized (server.store()) {
				user.object("diet_basic").addProperty("height", 170);
				user.object("diet_basic").addProperty("weight", 65);
				user.object("diet_basic").addProperty("physical_activity", 0);
			}
			ActivityController<DietHomeActivity> homeController = Robolectric.buildActivity(DietHomeActivity.class)
					.setup();
			final DietHomeActivity home = homeController.get();
			final TextView budget = (TextView) home.findViewById(R.id.budget_energy);
			final TextView intake = (TextView) home.findViewById(R.id.englobe_energy);
			// The target text appears only after the stub answers, so the test idles the looper
			// until it shows. The intake is zero with no records and is read at once after that.
			waitFor("the day's target", () -> "1950千卡".equals(budget.getText().toString()));
			assertEquals("0千卡", intake.getText().toString());

			home.findViewById(R.id.breakfast).performClick();
			final AddMealActivity meal = follow(home, AddMealActivity.class).get();
			final ListView common = (ListView) field(meal, "listView1");
			// row 0 is the list's header; the first common food is 米饭, 116 kcal per 100 g
			waitFor("the common foods", () -> common.getAdapter() != null && common.getAdapter().getCount() > 2);
			// Position 1 is the first food after the header row. The check for more than two rows
			// makes sure food rows have loaded, not just the header.
			common.performItemClick(null, 1, 0);

			final AddFoodActivity add = follow(meal, AddFoodActivity.class).get();
			((EditText) add.findViewById(R.id.food_weight)).setText("150");
			// 150 g at 116 kcal per 100 g gives 116 * 150 / 100 = 174. The value is shown as soon
			// as the weight is typed, before any save.
			assertEquals("174千卡", ((TextView) add.findViewById(R.id.food_calorie)).getText().toString());
			add.findViewById(R.id.right_btn).performClick();
			// The add screen finishing is taken as the sign that the save went through.
			waitFor("the food saved", add::isFinishing);

			// The home screen is cycled through pause and resume so it reloads the day and picks
			// up the new record.
			homeController.pause().resume();
			waitFor("the day's intake", () -> "174千卡".equals(intake.getText().toString()));
			assertEquals("还可以吃", ((TextView) home.findViewById(R.id.can_eat_hint)).getText().toString());
			// The remaining energy is the target less the intake: 1950 - 174 = 1776.
			assertEquals("1776", ((TextView) home.findViewById(R.id.energy_num)).getText().toString());
			ExpandableListView list = (ExpandableListView) home.findViewById(R.id.food_record);
			// Breakfast is the single group, and its value is the summed 174 kcal of its one
			// record.
			assertEquals(1, list.getExpandableListAdapter().getGroupCount());
			NameValue breakfast = (NameValue) list.getExpandableListAdapter().getGroup(0);
			assertEquals("早餐", breakfast.getName());
			assertEquals(174, breakfast.getValue());
			FoodRecordDetail rice = (FoodRecordDetail) list.getExpandableListAdapter().getChild(0, 0);
			assertEquals("米饭", rice.getIngredients_name());
			assertEquals(150.0, rice.getIngredients_weight(), 0.001);
		} finally {
			server.stop();
		}
	}

	/**
	 * Reads a private field by reflection, because the meal screen's common-food list is reached
	 * through its field listView1 rather than a view id. getDeclaredField looks only at the
	 * object's own class, not its superclasses.
	 */
	static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
