/*
 * Walks the self-catering flow against a stub server: pick ingredients, see how many dishes they
 * make, open a dish and check its nutrition. It also checks searching for an ingredient, the share
 * text of a recipe, and bookmarking a recipe then copying it into the diet record. Screens opened
 * by a click are built with follow, which takes the intent the previous activity started. Each
 * wait polls until the screen has loaded from the stub before the test clicks or asserts.
 */
package com.garlalin.diet;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garlalin.R;
import com.garlalin.activity.EditFoodActivity;
import com.garlalin.activity.OptionalIngredientsActivity;
import com.garlalin.activity.RecipesDetailActivity;
import com.garlalin.activity.SelfCateringActivity;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlalin.diet.DietJoinTest.text;
import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Dishes from chosen ingredients, a recipe: bookmark it and copy it into the diet record. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

	@Test
	public void chooseAnIngredientThenOpenADish() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			DietTestSupport.signIn(server);
			// The activity is built by hand with setup(), so it runs through create, start and
			// resume before its views are read.
			SelfCateringActivity self = Robolectric.buildActivity(SelfCateringActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), SelfCateringActivity.class)).setup().get();
			final ListView foods = (ListView) self.findViewById(R.id.xlistview_ingredients);
			// the foods that go into dishes: 西兰花, 番茄, 鸡蛋 | 草鱼 (rows of three, + header and footer)
			waitFor("the foods of the dishes", () -> foods.getAdapter() != null && foods.getAdapter().getCount() == 4);
			// Position 1 is the first row of foods after the header. In that row food2 is the
			// second cell, which is 番茄.
			android.view.View row = foods.getAdapter().getView(1, null, foods);
			assertEquals("番茄", ((TextView) row.findViewById(R.id.food2).findViewById(R.id.food_name)).getText().toString());
			row.findViewById(R.id.food2).performClick();
			final TextView button = (TextView) self.findViewById(R.id.btn_generate_dishes);
			// The button text changes only after the stub answers for the chosen ingredient, so
			// the count is awaited rather than read at once.
			waitFor("the dishes count", () -> "可做1道菜".equals(button.getText().toString()));
			// only 鸡蛋 still goes with 番茄
			assertEquals(3, foods.getAdapter().getCount());
			button.performClick();

			// follow builds the activity that the click started, so the dishes screen only exists
			// after the button was pressed.
			OptionalIngredientsActivity dishes = follow(self, OptionalIngredientsActivity.class).get();
			final ListView list = (ListView) dishes.findViewById(R.id.xlistview_ingredients);
			// Three again means header, one row of dishes and footer. recipes1 is the first dish
			// in that row.
			waitFor("the dish", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
			list.getAdapter().getView(1, null, list).findViewById(R.id.recipes1).performClick();

			final RecipesDetailActivity recipe = follow(dishes, RecipesDetailActivity.class).get();
			// The calorie line fills in last, so the other fields are read only after it shows
			// 86千卡.
			waitFor("the recipe", () -> "86千卡".equals(text(recipe, R.id.kilocalorie)));
			assertEquals("番茄炒蛋", text(recipe, R.id.recipes_title));
			// 60 g 番茄 and 35 g 鸡蛋: 0.54 + 4.655 g protein
			assertEquals("5.2克", text(recipe, R.id.protein));
			// The recipe's own list must have three entries.
			assertEquals(3, ((ListView) recipe.findViewById(R.id.listview)).getAdapter().getCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void searchAnIngredientThenChooseIt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			DietTestSupport.signIn(server);
			SelfCateringActivity self = Robolectric.buildActivity(SelfCateringActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), SelfCateringActivity.class)).setup().get();
			final ListView foods = (ListView) self.findViewById(R.id.xlistview_ingredients);
			waitFor("the foods of the dishes", () -> foods.getAdapter() != null && foods.getAdapter().getCount() == 4);

			((EditText) self.findViewById(R.id.search)).setText("鸡");
			// The search runs only on the button click; setting the text alone does not trigger
			// it.
			self.findViewById(R.id.btn_search).performClick();
			// 鸡蛋, 鸡胸肉 in one row (+ header and footer)
			final ListView found = (ListView) self.findViewById(R.id.xlistview_search);
			// This waits on the search list rather than the food list, because the results come
			// back into a separate ListView.
			waitFor("the foods found", () -> found.getAdapter().getCount() == 3);
			android.view.View row = found.getAdapter().getView(1, null, found);
			assertEquals("鸡胸肉", ((TextView) row.findViewById(R.id.food2).findViewById(R.id.food_name)).getText().toString());
			// food1 in this row is 鸡蛋. Choosing it should close the search, give one selected
			// chip, and leave a dish count of one.
			row.findViewById(R.id.food1).performClick();

			final TextView button = (TextView) self.findViewById(R.id.btn_generate_dishes);
			waitFor("the dishes count", () -> "可做1道菜".equals(button.getText().toString()));
			assertEquals(1, ((android.view.ViewGroup) self.findViewById(R.id.selected_ingredients)).getChildCount());
			// back on the foods that go with 鸡蛋: 番茄 alone
			assertEquals(android.view.View.GONE, self.findViewById(R.id.search_ingredients).getVisibility());
			// Three is header, one row and footer: the food list is filtered again around the
			// chosen 鸡蛋.
			assertEquals(3, foods.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void shareARecipe() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			DietTestSupport.signIn(server);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesDetailActivity.class);
			// The recipe is opened directly by id 203 with its name as an extra, skipping the
			// ingredient screens.
			intent.putExtra("id", 203).putExtra("name", "清蒸草鱼");
			final RecipesDetailActivity recipe = Robolectric.buildActivity(RecipesDetailActivity.class, intent).setup().get();
			waitFor("the recipe", () -> "120千卡".equals(text(recipe, R.id.kilocalorie)));
			// The name from the intent is quoted inside the share description.
			assertEquals("这道\"清蒸草鱼\"真真是极好的！快来get此项技能！",
					DietTestSupport.shareToWeChat(recipe, "清蒸草鱼").message.description);
		} finally {
			server.stop();
		}
	}

	@Test
	public void bookmarkARecipeThenCopyItIntoTheRecord() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			// commit writes synchronously, so the flag is already stored before the recipe
			// activity below is built.
			RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
					.putInt("written_user_info", 1).commit();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesDetailActivity.class);
			intent.putExtra("id", 203).putExtra("name", "清蒸草鱼").putExtra("copy", true);
			final RecipesDetailActivity recipe = Robolectric.buildActivity(RecipesDetailActivity.class, intent).setup().get();
			waitFor("the recipe", () -> "120千卡".equals(text(recipe, R.id.kilocalorie)));

			((CheckBox) recipe.findViewById(R.id.collection_details)).setChecked(true);
			// The lock is taken inside the lambda, so every poll reads the list under the store's
			// monitor.
			waitFor("the bookmark", () -> {
				synchronized (server.store()) {
					return user.list("diet_collections").size() == 1;
				}
			});
			synchronized (server.store()) {
				JsonObject c = user.list("diet_collections").get(0).getAsJsonObject();
				assertEquals(203, Json.integer(c, "id", 0));
				// type 1 is what the stub stored for a recipe bookmark; the copied record below
				// carries the same 1 in ingredients_type.
				assertEquals(1, Json.integer(c, "type", 0));
			}

			recipe.findViewById(R.id.copy_btn).performClick();
			final EditFoodActivity edit = follow(recipe, EditFoodActivity.class).get();
			// The edit screen starts from the recipe's own 120千卡 before any weight is typed.
			assertEquals("120千卡", text(edit, R.id.food_calorie));
			((TextView) edit.findViewById(R.id.food_weight)).setText("150");
			// The figure scales with the weight: 120 at the start becomes 150 × 1.2 = 180 after
			// typing 150.
			assertEquals("180千卡", text(edit, R.id.food_calorie));
			edit.findViewById(R.id.right_btn).performClick();
			// isFinishing turns true only after the save goes through, so the record is read from
			// the store only after that.
			waitFor("the dish recorded", edit::isFinishing);
			synchronized (server.store()) {
				JsonObject rec = user.list("diet_records").get(0).getAsJsonObject();
				assertEquals(203, Json.integer(rec, "ingredients_id", 0));
				assertEquals(1, Json.integer(rec, "ingredients_type", 0));
				// The weight is stored as a number, so a delta of 0 demands exactly 150.0.
				assertEquals(150.0, rec.get("ingredients_weight").getAsDouble(), 0);
			}
		} finally {
			server.stop();
		}
	}
}
