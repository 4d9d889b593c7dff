/*
 * Drives the favourites screen against the stub server. The signed-in member first collects two
 * goods and two foods through the same requests the app's pages send. The test then opens
 * MyCollectionActivity and waits for each tab's list to fill. It checks which detail screen and id
 * a tapped row starts, removes a row through the long-press dialog, and confirms that the server's
 * stored list shrank.
 */
package com.garlalin.community;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garlalin.R;
import com.garlalin.activity.FoodDetailsActivity;
import com.garlalin.activity.MyCollectionActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.RecipesDetailActivity;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My favourites, goods and foods tabs: what was collected is listed, opens its page and is removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteGoodsAndFoodsTest {

	/**
	 * Each tab's list is the child of content_layout at the tab's index: 0 for goods, 1 for foods.
	 * getChildAt gives null until that child exists, which is why the goods wait checks for null
	 * first.
	 */
	private static ListView list(MyCollectionActivity a, int tab) {
		return (ListView) ((RelativeLayout) a.findViewById(R.id.content_layout)).getChildAt(tab);
	}

	/**
	 * Long-presses the row, then confirms through the ok button of the most recent AlertDialog. No
	 * other dialog may open between the two calls, or the wrong one is confirmed.
	 */
	private static void remove(ListView list, int row) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
	}

	@Test
	public void goodsAndFoodsAreListedOpenedAndRemoved() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		// Stopping the server in finally means a failed assertion does not leave it running for
		// the next test.
		try {
			Member m = new Member(server);
			// collected from the product and food pages
			m.call("POST", "/user/addcollect", "{\"user_id\":" + m.user.userId + ",\"goods_id\":2}");
			m.call("POST", "/user/addcollect", "{\"user_id\":" + m.user.userId + ",\"goods_id\":3}");
			// The type decides which detail screen a row opens later: type 0 (101) opens
			// FoodDetailsActivity with food_id, and type 1 (201) opens RecipesDetailActivity with
			// id.
			m.call("POST", "/dietrecord/addCollectionIngredient", "{\"ingredients_id\":101,\"ingredients_type\":0}");
			m.call("POST", "/dietrecord/addCollectionIngredient", "{\"ingredients_id\":201,\"ingredients_type\":1}");

			final MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
			// the goods tab is shown first, newest first
			Member.await(() -> list(a, 0) != null && Member.rows(list(a, 0)).getCount() == 2);
			final ListView goods = list(a, 0);
			// Position 0 is the list header, so position 1 is the first data row. Newest first
			// puts goods 3 there, as the started intent confirms.
			assertEquals("血糖仪", ((ProductListInfo) goods.getAdapter().getItem(1)).getGoods_name());
			goods.performItemClick(null, 1, 1);
			Intent product = shadowOf(a).getNextStartedActivity();
			assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
			assertEquals(3, product.getIntExtra("goods_id", 0));

			// Removing row 1 drops goods 3, so goods 2 moves up to position 1 and the server keeps
			// one collected goods entry.
			remove(goods, 1);
			Member.await(() -> Member.rows(goods).getCount() == 1);
			assertEquals("电子血压计", ((ProductListInfo) goods.getAdapter().getItem(1)).getGoods_name());
			assertEquals(1, m.user.list("collect_goods").size());

			// the foods tab: a recipe and a food, each opening its own page
			a.findViewById(2).performClick();
			final ListView foods = list(a, 1);
			Member.await(() -> Member.rows(foods).getCount() == 2);
			// Newest first again: 201, the recipe, was collected last, so it sits at position 1
			// and the food 101 at position 2.
			IngredientSumInfo recipe = (IngredientSumInfo) foods.getAdapter().getItem(1);
			assertEquals("番茄炒蛋", recipe.getName());
			foods.performItemClick(null, 1, 1);
			Intent toRecipe = shadowOf(a).getNextStartedActivity();
			assertEquals(RecipesDetailActivity.class.getName(), toRecipe.getComponent().getClassName());
			assertEquals(201, toRecipe.getIntExtra("id", 0));
			foods.performItemClick(null, 2, 2);
			Intent toFood = shadowOf(a).getNextStartedActivity();
			assertEquals(FoodDetailsActivity.class.getName(), toFood.getComponent().getClassName());
			assertEquals(101, toFood.getIntExtra("food_id", 0));

			// After the recipe is removed, the food moves to position 1 and the server's
			// diet_collections holds one entry.
			remove(foods, 1);
			Member.await(() -> Member.rows(foods).getCount() == 1);
			assertEquals("米饭", ((IngredientSumInfo) foods.getAdapter().getItem(1)).getName());
			assertEquals(1, m.user.list("diet_collections").size());
		} finally {
			server.stop();
		}
	}
}
