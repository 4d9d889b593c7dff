/*
 * Walks the food bank, in its all type, through both ways of reaching a food's nutrition against
 * the server stub: browsing a category and searching by key word. Each screen is built from the
 * intent the previous one started. Every list is polled with waitFor until the stub's data has
 * loaded and is then clicked by position, with position 0 being a header row. The details screen
 * is then checked field by field against the seed's values for the chosen food.
 */
package com.garlalin.diet;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.FoodBankActivity;
import com.garlalin.activity.FoodDetailsActivity;
import com.garlalin.activity.SearchFoodHomeActivity;
import com.garlalin.activity.SelectFoodActivity;
import com.garlalin.bean.CatagorySumInfo;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The food bank: browse a category or search, and read a food's nutrition. */
@RunWith(RobolectricTestRunner.class)
public class FoodBankTest {

	private static FoodBankActivity openFoodBank() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodBankActivity.class);
		// The type extra of all opens the general bank; the exchange tests reach the same screen
		// through the intent FoodExchangeActivity starts.
		intent.putExtra("type", "all");
		return Robolectric.buildActivity(FoodBankActivity.class, intent).setup().get();
	}

	@Test
	public void browseCategoryThenFoodNutrition() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			DietTestSupport.signIn(server);
			FoodBankActivity bank = openFoodBank();
			final GridView grid = (GridView) bank.findViewById(R.id.gridview);
			// Five categories load from the stub, and position 1 is the vegetables.
			waitFor("the categories", () -> grid.getAdapter().getCount() == 5);
			assertEquals("蔬菜类", ((CatagorySumInfo) grid.getAdapter().getItem(1)).getCatalog());
			grid.performItemClick(null, 1, 0);

			SelectFoodActivity select = follow(bank, SelectFoodActivity.class).get();
			final ListView foods = (ListView) select.findViewById(R.id.listview_food);
			// header + 西兰花, 菠菜, 番茄, 黄瓜 (+ footer)
			waitFor("the vegetables", () -> foods.getAdapter() != null && foods.getAdapter().getCount() >= 5);
			// Position 3, after the header, 西兰花 and 菠菜, is 番茄.
			foods.performItemClick(null, 3, 0);

			final FoodDetailsActivity details = follow(select, FoodDetailsActivity.class).get();
			final TextView title = (TextView) details.findViewById(R.id.food_title);
			waitFor("the food's nutrition", () -> "番茄".equals(title.getText().toString()));
			// 番茄 carries 19 kcal per 100 g, shown both as a bare number and in the per-100 g line.
			assertEquals("19", text(details, R.id.kilocalorie));
			assertEquals("热量：19千卡/100克", text(details, R.id.calories));
			assertEquals("0.9", text(details, R.id.protein));
			assertEquals("血糖指数：15.0", text(details, R.id.gi));
		} finally {
			server.stop();
		}
	}

	@Test
	public void searchThenFoodNutrition() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			DietTestSupport.signIn(server);
			FoodBankActivity bank = openFoodBank();
			bank.findViewById(R.id.query).performClick();

			SearchFoodHomeActivity search = follow(bank, SearchFoodHomeActivity.class).get();
			((TextView) search.findViewById(R.id.query)).setText("鸡");
			search.findViewById(R.id.search).performClick();
			final ListView results = (ListView) search.findViewById(R.id.listview);
			// header + 鸡蛋, 鸡胸肉 (+ footer)
			waitFor("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() >= 3);
			// Position 2 skips the header and 鸡蛋, which opens 鸡胸肉.
			results.performItemClick(null, 2, 0);

			final FoodDetailsActivity details = follow(search, FoodDetailsActivity.class).get();
			final TextView title = (TextView) details.findViewById(R.id.food_title);
			waitFor("the food's nutrition", () -> "鸡胸肉".equals(title.getText().toString()));
			assertEquals("133", text(details, R.id.kilocalorie));
			assertEquals("19.4", text(details, R.id.protein));
		} finally {
			server.stop();
		}
	}

	/**
	 * Reads a view's text, casting to TextView without a check, so the id must name a TextView in
	 * the activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
