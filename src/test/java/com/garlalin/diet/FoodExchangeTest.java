/*
 * Tests the food exchange screen, where an eaten food and its weight are matched by an
 * equal-calorie amount of another food, along with its history. The choosers are separate
 * activities. Each test builds them from the intents they start and hands their results back
 * innermost first with receiveResult, so every screen in the chain sees its child's pick. Seeded
 * or submitted exchanges are checked in the store's diet_exchanges under the store lock, and the
 * history list is polled until the stub's rows arrive.
 */
package com.garlalin.diet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.ExchangeHistoryActivity;
import com.garlalin.activity.FoodBankActivity;
import com.garlalin.activity.FoodExchangeActivity;
import com.garlalin.activity.SearchFoodExchangeActivity;
import com.garlalin.activity.SelectFoodActivity;
import com.garlalin.activity.tool.SelectWeightActivity;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garlalin.diet.DietJoinTest.text;
import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Swap a usual food for an equal-calorie one, and the exchange history. */
@RunWith(RobolectricTestRunner.class)
public class FoodExchangeTest {

	@Test
	public void swapAFoodThenSeeItInTheHistory() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			FoodExchangeActivity exchange = Robolectric.buildActivity(FoodExchangeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), FoodExchangeActivity.class)).setup().get();

			// the eaten food: a category of the exchange bank, then 番茄
			exchange.findViewById(R.id.eat_food).performClick();
			// The eaten-food button opens the food bank to return a result.
			Intent toBank = shadowOf(exchange).getNextStartedActivity();
			FoodBankActivity bank = Robolectric.buildActivity(FoodBankActivity.class, toBank).setup().get();
			final GridView grid = (GridView) bank.findViewById(R.id.gridview);
			waitFor("the exchange categories", () -> grid.getAdapter().getCount() == 5);
			// Position 1 is the vegetable category, whose list has 番茄 at position 3 after the
			// header.
			grid.performItemClick(null, 1, 0);
			Intent toSelect = shadowOf(bank).getNextStartedActivity();
			SelectFoodActivity select = Robolectric.buildActivity(SelectFoodActivity.class, toSelect).setup().get();
			final ListView foods = (ListView) select.findViewById(R.id.listview_food);
			waitFor("the vegetables", () -> foods.getAdapter() != null && foods.getAdapter().getCount() >= 5);
			foods.performItemClick(null, 3, 0);
			// Results travel back one level at a time: the select screen's pick goes to the bank,
			// then the bank's result goes to the exchange screen.
			shadowOf(bank).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
			shadowOf(exchange).receiveResult(toBank, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
			assertEquals("番茄", text(exchange, R.id.eat_food));

			// 200 g of it
			exchange.findViewById(R.id.eat_weight).performClick();
			Intent toWeight = shadowOf(exchange).getNextStartedActivity();
			assertEquals(SelectWeightActivity.class.getName(), toWeight.getComponent().getClassName());
			// The weight picker is never built; its result is faked with a value extra of 200.
			shadowOf(exchange).receiveResult(toWeight, Activity.RESULT_OK, new Intent().putExtra("value", "200"));
			// 200 g of 番茄 at 19 kcal per 100 g is 19 * 200 / 100 = 38 kcal.
			assertEquals("38千卡", text(exchange, R.id.eat_calorie));

			// the other food: the same category but 番茄 (西兰花, 菠菜, 黄瓜), 黄瓜
			exchange.findViewById(R.id.replace_food).performClick();
			Intent toOther = shadowOf(exchange).getNextStartedActivity();
			SelectFoodActivity other = Robolectric.buildActivity(SelectFoodActivity.class, toOther).setup().get();
			final ListView others = (ListView) other.findViewById(R.id.listview_food);
			waitFor("the exchangeable vegetables", () -> others.getAdapter() != null && others.getAdapter().getCount() >= 4);
			// Subtracting the header and footer leaves exactly three food rows, so the eaten 番茄 is
			// not offered.
			assertEquals(3, others.getAdapter().getCount() - 2);
			// Position 3 is the last of the three food rows, 黄瓜.
			others.performItemClick(null, 3, 0);
			shadowOf(exchange).receiveResult(toOther, Activity.RESULT_OK, shadowOf(other).getResultIntent());
			assertEquals("黄瓜", text(exchange, R.id.replace_food));
			// The screen computes the replacement weight so that its calories match the 38 kcal
			// eaten.
			assertEquals("253 g", text(exchange, R.id.replace_weight));

			exchange.findViewById(R.id.submit).performClick();
			// Submitting closes the exchange screen and opens the history; one exchange there
			// gives an adapter count of 3.
			waitFor("the history screen", exchange::isFinishing);
			ExchangeHistoryActivity history = follow(exchange, ExchangeHistoryActivity.class).get();
			final ListView rows = (ListView) history.findViewById(R.id.listview);
			waitFor("the exchange in the history", () -> rows.getAdapter().getCount() == 3);
			synchronized (server.store()) {
				com.google.gson.JsonObject kept = user.list("diet_exchanges").get(0).getAsJsonObject();
				// The stored exchange keeps the eaten calories and the computed weight of the
				// replacement.
				assertEquals(38, Json.integer(kept, "kilocalorie", 0));
				assertEquals(253, Json.integer(kept, "passive_weight", 0));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void emptyExchangeAsksForTheFoodFirst() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			FoodExchangeActivity exchange = Robolectric.buildActivity(FoodExchangeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), FoodExchangeActivity.class)).setup().get();
			// With no eaten food chosen, each button shows a toast instead of starting a chooser,
			// and submit stores nothing.
			exchange.findViewById(R.id.eat_weight).performClick();
			assertEquals("请先选择食物", ShadowToast.getTextOfLatestToast());
			exchange.findViewById(R.id.replace_food).performClick();
			assertEquals("请先选择常吃食物", ShadowToast.getTextOfLatestToast());
			exchange.findViewById(R.id.submit).performClick();
			assertEquals("请先选择常吃的食物", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(exchange).getNextStartedActivity());
			synchronized (server.store()) {
				assertEquals(0, user.list("diet_exchanges").size());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void deleteAnExchangeFromTheHistory() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			synchronized (server.store()) {
				// Seeds an exchange of 100 g of food 101 for 52 g of food 102, created now in
				// epoch seconds.
				user.list("diet_exchanges").add(Json.obj("id", 1, "sponsor_id", 101, "sponsor_weight", 100, "passive_id",
						102, "passive_weight", 52, "kilocalorie", 116, "create_time", System.currentTimeMillis() / 1000));
			}
			ExchangeHistoryActivity history = Robolectric.buildActivity(ExchangeHistoryActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ExchangeHistoryActivity.class)).setup().get();
			final ListView rows = (ListView) history.findViewById(R.id.listview);
			// A single exchange again gives a count of 3, and position 1 opens it on the exchange
			// screen.
			waitFor("the history", () -> rows.getAdapter().getCount() == 3);
			rows.performItemClick(null, 1, 0);

			final FoodExchangeActivity shown = follow(history, FoodExchangeActivity.class).get();
			// The shown exchange is rebuilt from the stored one: food 101 appears as 米饭 and the
			// replacement weight as 52 g.
			assertEquals("米饭", text(shown, R.id.eat_food));
			assertEquals("52 g", text(shown, R.id.replace_weight));
			shown.findViewById(R.id.delete).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
			// Deleting asks for confirmation. After ok, the screen finishes with RESULT_OK and the
			// exchange is gone from the store.
			waitFor("the exchange deleted", shown::isFinishing);
			synchronized (server.store()) {
				assertEquals(0, user.list("diet_exchanges").size());
			}
			assertTrue(shadowOf(shown).getResultCode() == Activity.RESULT_OK);
		} finally {
			server.stop();
		}
	}

	@Test
	public void searchTheEatenFoodAndTheFoodToSwapTo() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			DietTestSupport.signIn(server);
			FoodExchangeActivity exchange = Robolectric.buildActivity(FoodExchangeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), FoodExchangeActivity.class)).setup().get();

			// the eaten food: the exchange bank's search, 番茄
			exchange.findViewById(R.id.eat_food).performClick();
			Intent toBank = shadowOf(exchange).getNextStartedActivity();
			FoodBankActivity bank = Robolectric.buildActivity(FoodBankActivity.class, toBank).setup().get();
			bank.findViewById(R.id.query).performClick();
			Intent toSearch = shadowOf(bank).getNextStartedActivity();
			SearchFoodExchangeActivity search = Robolectric.buildActivity(SearchFoodExchangeActivity.class, toSearch)
					.setup().get();
			// In the bank's search, the key word 番茄 must give exactly one result.
			pick(search, "番茄", 1);
			shadowOf(bank).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
			shadowOf(exchange).receiveResult(toBank, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
			assertEquals("番茄", text(exchange, R.id.eat_food));
			exchange.findViewById(R.id.eat_weight).performClick();
			Intent toWeight = shadowOf(exchange).getNextStartedActivity();
			// This uses the same faked 200 g as the browsing test, so the replacement should again
			// be 253 g of 黄瓜.
			shadowOf(exchange).receiveResult(toWeight, Activity.RESULT_OK, new Intent().putExtra("value", "200"));

			// the food to swap to: the chooser's search, which offers only foods that can stand for 番茄
			exchange.findViewById(R.id.replace_food).performClick();
			Intent toSelect = shadowOf(exchange).getNextStartedActivity();
			SelectFoodActivity select = Robolectric.buildActivity(SelectFoodActivity.class, toSelect).setup().get();
			// The chooser's own search opens the exchange search screen for the swap side.
			select.findViewById(R.id.search).performClick();
			Intent toOther = shadowOf(select).getNextStartedActivity();
			// The eaten food's id, expected to be 113, is passed as sponsor_id to the swap-side
			// search.
			assertEquals(113, toOther.getIntExtra("sponsor_id", 0));
			SearchFoodExchangeActivity other = Robolectric.buildActivity(SearchFoodExchangeActivity.class, toOther)
					.setup().get();
			// The key word 瓜 must give a single exchangeable result, 黄瓜.
			pick(other, "瓜", 1);
			// Results go back from the search to the chooser, then from the chooser to the
			// exchange screen.
			shadowOf(select).receiveResult(toOther, Activity.RESULT_OK, shadowOf(other).getResultIntent());
			shadowOf(exchange).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
			assertEquals("黄瓜", text(exchange, R.id.replace_food));
			assertEquals("253 g", text(exchange, R.id.replace_weight));
		} finally {
			server.stop();
		}
	}

	/** Searches the key word on the exchange search screen and picks its only result. */
	private static void pick(final SearchFoodExchangeActivity search, String keyWord, int results) throws Exception {
		((EditText) search.findViewById(R.id.query)).setText(keyWord);
		search.findViewById(R.id.search).performClick();
		final ListView list = (ListView) search.findViewById(R.id.xlistview);
		// Header and footer views are subtracted, so results is compared with food rows only.
		waitFor("the results of " + keyWord, () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == results);
		// Position 1 is the first row after the one header. Picking it finishes the search screen
		// with its result, which the caller then passes on.
		list.performItemClick(null, 1, 0);
		assertTrue(search.isFinishing());
	}
}
