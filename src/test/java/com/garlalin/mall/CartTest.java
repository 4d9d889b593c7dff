/*
 * Drives the cart screen against a local stub server. Items are put in over HTTP through the Shop
 * helper. The cart activity is then built, and its list, total and delete flow are exercised, with
 * the server's own cart read back after each change. The number picker runs as a separate
 * activity, and its result is handed back to the cart by hand, because Robolectric starts no
 * activity by itself. The server is stopped in finally, so it is stopped even when an assertion
 * fails.
 */
package com.garlalin.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.activity.mall.ShoppingCarSelectNumActivity;
import com.garlalin.bean.ShoppingCarInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: items put in through the server show with the total over checked items; number changes and removals reach the server. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Test
	public void cartShowsTheCheckedTotalAndSendsNumberChangesAndRemovals() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			add(shop, 1);
			add(shop, 2);
			// Three adds give a count of 2 because the answer counts cart lines: a second add of
			// goods 1 raises its number to 2 instead of adding a line.
			assertEquals("the cart counts items: goods 1 again adds to its number", 2, add(shop, 1));

			ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
			final ListView list = (ListView) cart.findViewById(R.id.shopping_car_list);
			final TextView amount = (TextView) cart.findViewById(R.id.goods_amount);
			// The list fills from a server answer, so the count is waited for with Shop.await
			// rather than read once; reading the total before this would see an empty cart.
			assertTrue(Shop.await(() -> list.getAdapter().getCount() == 2));
			// 89.00 × 2 + 199.50 × 1
			assertEquals("￥377.50", amount.getText().toString());
			assertEquals(2, cart.getShoppingCarNum());

			// the number of goods 1 is changed to 3 on the picker screen
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("2", ((TextView) row.findViewById(R.id.goods_num)).getText().toString());
			row.findViewById(R.id.goods_num_layout).performClick();
			// The click only records the intent. getNextStartedActivity removes it from the queue
			// so the picker can be built from it with the same extras.
			Intent pick = shadowOf(cart).getNextStartedActivity();
			assertEquals(ShoppingCarSelectNumActivity.class.getName(), pick.getComponent().getClassName());
			ShoppingCarSelectNumActivity picker = Robolectric.buildActivity(ShoppingCarSelectNumActivity.class, pick)
					.setup().get();
			NumberPicker number = (NumberPicker) picker.findViewById(R.id.goods_num);
			// The public setValue does not call the value-change listener; the private
			// setValueInternal with true does, as a user's scroll would, so the picker screen sees
			// 3.
			Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
			set.setAccessible(true);
			set.invoke(number, 3, true);
			picker.findViewById(R.id.right_btn).performClick();
			ShadowActivity shadowPicker = shadowOf(picker);
			// Hands the picker's result to the cart as if the picker had finished on top of it;
			// passing the same intent ties the result to the request that started it.
			shadowOf(cart).receiveResult(pick, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
			// 89.00 × 3 + 199.50 × 1 = 466.50; this is awaited because the total changes
			// asynchronously after the result.
			assertTrue(Shop.await(() -> "￥466.50".equals(amount.getText().toString())));
			assertEquals(3, item(shop, 0).getGoods_number());

			// goods 2 unchecked: it leaves the total and stays in the cart on delete
			row = list.getAdapter().getView(1, null, list);
			((CheckBox) row.findViewById(R.id.goods_check)).setChecked(false);
			// Read without waiting, so unchecking recomputes the total at once: only goods 1
			// counts, 89.00 × 3 = 267.00.
			assertEquals("￥267.00", amount.getText().toString());
			cart.findViewById(R.id.right_btn).performClick();
			AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertNotNull(confirm);
			// The OK button is looked up by id in the dialog's window, so the click goes to the
			// dialog just shown.
			confirm.getWindow().findViewById(R.id.ok).performClick();
			assertTrue(Shop.await(() -> list.getAdapter().getCount() == 1));
			// Only the checked line is deleted: the unchecked goods 2 is the one line the server
			// keeps.
			JsonArray kept = cartOnServer(shop);
			assertEquals(1, kept.size());
			assertEquals(2, item(shop, 0).getGoods_id());
			assertEquals(1, cart.getShoppingCarNum());
			// The one line left is unchecked, so the checked total is zero.
			assertEquals("￥0.00", amount.getText().toString());
		} finally {
			server.stop();
		}
	}

	/** Adds one of the goods as ProductDetailsActivity does; returns the server's cart count. */
	private static int add(Shop shop, int goodsId) throws Exception {
		ShoppingCarInfo info = new ShoppingCarInfo();
		info.setGoods_id(goodsId);
		info.setUser_id(shop.user.userId);
		info.setGoods_number(1);
		return shop.post("/shoppingCar/addShoppingCar", new Gson().toJson(info)).get("data").getAsInt();
	}

	private static JsonArray cartOnServer(Shop shop) throws Exception {
		return shop.post("/shoppingCar/getShoppingCarByUser/" + shop.user.userId, null).getAsJsonArray("data");
	}

	private static ShoppingCarInfo item(Shop shop, int index) throws Exception {
		// Index 0 is goods 1 while both lines exist and goods 2 after the delete, as the
		// assertions above rely on.
		return new Gson().fromJson(cartOnServer(shop).get(index), ShoppingCarInfo.class);
	}
}
