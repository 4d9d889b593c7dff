/*
 * Robolectric tests that drive the delivery-address screens against a ServerStub backend and check
 * both the screens and what the server keeps. Each test starts its own server, builds a Shop
 * helper on it and stops the server in a finally block, so no test reuses another's data.
 * Robolectric does not launch activities that are started by a click. The tests therefore take
 * each started Intent from the shadow and build the next activity from it by hand. They then
 * return that activity's result code and Intent to the caller with receiveResult, using the same
 * Intent. The helpers save, pickRegion and checkout wrap these hand-offs. onServer reads the
 * stored addresses back from the server.
 */
package com.garlalin.mall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.mall.AddressDetailActivity;
import com.garlalin.activity.mall.AddressListActivity;
import com.garlalin.activity.mall.FillOrderActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.activity.tool.SelectDistrictActivity;
import com.garlalin.bean.AddressInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses: one added with its region picked, then edited, then chosen from the list. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Test
	public void addressAddedWithItsRegionThenEditedThenChosenFromTheList() throws Exception {
		// A fresh server per test keeps the address list empty at the start, which the count
		// checks below rely on.
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			// setup() takes the activity to resumed, but the list adapter is only set once the
			// server replies, so the test waits for it before clicking.
			AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class).setup().get();
			final ListView list = (ListView) addresses.findViewById(R.id.address_list);
			assertTrue(Shop.await(() -> list.getAdapter() != null));

			// add
			addresses.findViewById(R.id.right_btn).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue. The detail screen
			// is built from that same intent so that it receives any extras the list put in.
			Intent open = shadowOf(addresses).getNextStartedActivity();
			assertEquals(AddressDetailActivity.class.getName(), open.getComponent().getClassName());
			AddressDetailActivity detail = Robolectric.buildActivity(AddressDetailActivity.class, open).setup().get();
			// A new address comes with the mobile field already filled with Shop.PHONE.
			assertEquals(Shop.PHONE, ((EditText) detail.findViewById(R.id.mobile)).getText().toString());
			((EditText) detail.findViewById(R.id.consignee)).setText("李梅");
			((EditText) detail.findViewById(R.id.detail_address)).setText("天河路100号");
			// Province index 1 is chosen. pickRegion waits until that province's first district
			// reads 天河区, so the text below is the expected result of that choice.
			pickRegion(detail, 1);
			assertEquals("广东，广州，天河区", ((TextView) detail.findViewById(R.id.p_c_d)).getText().toString());
			// The detail's result goes back to the list under the intent that opened it, and the
			// list then reloads. The wait below covers that reload.
			save(addresses, open, detail);
			assertTrue(Shop.await(() -> list.getAdapter().getCount() == 1));
			// Asks the server directly, so the check does not depend on what the list shows.
			JsonObject kept = onServer(shop).get(0).getAsJsonObject();
			assertEquals("李梅", kept.get("consignee").getAsString());
			assertEquals(Shop.PHONE, kept.get("mobile").getAsString());
			assertEquals(700, kept.get("district").getAsInt());
			assertEquals("天河路100号", kept.get("address").getAsString());

			// edit
			View row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.edit_address).performClick();
			open = shadowOf(addresses).getNextStartedActivity();
			detail = Robolectric.buildActivity(AddressDetailActivity.class, open).setup().get();
			EditText consignee = (EditText) detail.findViewById(R.id.consignee);
			assertEquals("李梅", consignee.getText().toString());
			consignee.setText("王建国");
			save(addresses, open, detail);
			// Waits on the adapter's item rather than the count, because the count is still 1
			// after an edit.
			assertTrue(Shop.await(() -> "王建国".equals(((AddressInfo) list.getAdapter().getItem(0)).getConsignee())));
			JsonArray all = onServer(shop);
			// One entry on the server shows that the edit changed the existing address instead of
			// adding a second one.
			assertEquals(1, all.size());
			assertEquals("王建国", all.get(0).getAsJsonObject().get("consignee").getAsString());
			assertEquals("天河路100号", all.get(0).getAsJsonObject().get("address").getAsString());

			// choose
			row = list.getAdapter().getView(0, null, list);
			// Choosing a row finishes the list with RESULT_OK and puts the address in the extra
			// "info". Those are read back from the shadow below.
			list.performItemClick(row, 0, 0);
			ShadowActivity shadowList = shadowOf(addresses);
			assertEquals(Activity.RESULT_OK, shadowList.getResultCode());
			AddressInfo chosen = shadowList.getResultIntent().getParcelableExtra("info");
			// Matching address_id with the server's first record shows that the row chosen is the
			// same address that was added and edited.
			assertEquals(kept.get("address_id").getAsInt(), chosen.getAddress_id());
			assertEquals("王建国", chosen.getConsignee());
			assertEquals("天河区", chosen.getDistrict_name());
		} finally {
			server.stop();
		}
	}

	@Test
	public void addressWithNoRegionIsRefused() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class).setup().get();
			addresses.findViewById(R.id.right_btn).performClick();
			AddressDetailActivity detail = Robolectric
					.buildActivity(AddressDetailActivity.class, shadowOf(addresses).getNextStartedActivity()).setup().get();
			// This placeholder stays while no region has been picked, and it is what makes the
			// save below fail.
			assertEquals("省.市.区", ((TextView) detail.findViewById(R.id.p_c_d)).getText().toString());
			((EditText) detail.findViewById(R.id.consignee)).setText("李梅");
			((EditText) detail.findViewById(R.id.detail_address)).setText("天河路100号");
			detail.findViewById(R.id.right_btn).performClick();
			// The save is refused on the client side: a toast is shown, the screen stays open and
			// the server stores nothing.
			assertEquals("收货人省市区不能为空", ShadowToast.getTextOfLatestToast());
			assertFalse(detail.isFinishing());
			assertEquals(0, onServer(shop).size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void deletingTheOrdersAddressAndThenAnotherLeavesTheOrderWithNone() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			// shop.address() returns the stored address as JSON. Two calls leave two addresses, as
			// the wait for a count of 2 confirms, and only the first id is kept.
			int held = shop.address().get("address_id").getAsInt();
			shop.address();
			FillOrderActivity fill = checkout(shop);
			fill.findViewById(R.id.address_layout).performClick();
			Intent open = shadowOf(fill).getNextStartedActivity();
			AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, open).setup().get();
			final ListView list = (ListView) addresses.findViewById(R.id.address_list);
			assertTrue(Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
			// the held address first, then the other
			int row = ((AddressInfo) list.getAdapter().getItem(0)).getAddress_id() == held ? 0 : 1;
			// The long-click listener is called directly with a null view. The dialog it opens
			// deletes the address when its ok button is pressed.
			list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			assertTrue(Shop.await(() -> list.getAdapter().getCount() == 1));
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			assertTrue(Shop.await(() -> list.getAdapter().getCount() == 0));
			// With both addresses gone, the list's back result reaches the order screen, which
			// must then show its no-address view.
			addresses.onBackPressed();
			shadowOf(fill).receiveResult(open, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
			assertEquals(View.VISIBLE, fill.findViewById(R.id.no_select_address).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theOrdersAddressEditedFromTheListGoesBackToTheOrder() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			FillOrderActivity fill = checkout(shop);
			fill.findViewById(R.id.address_layout).performClick();
			Intent open = shadowOf(fill).getNextStartedActivity();
			AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, open).setup().get();
			final ListView list = (ListView) addresses.findViewById(R.id.address_list);
			assertTrue(Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
			list.getAdapter().getView(0, null, list).findViewById(R.id.edit_address).performClick();
			Intent edit = shadowOf(addresses).getNextStartedActivity();
			AddressDetailActivity detail = Robolectric.buildActivity(AddressDetailActivity.class, edit).setup().get();
			((EditText) detail.findViewById(R.id.detail_address)).setText("天河路200号");
			save(addresses, edit, detail);
			addresses.onBackPressed();
			// The edit was saved from the list and never chosen again, yet the order screen must
			// still show the new street once the list returns.
			shadowOf(fill).receiveResult(open, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
			// endsWith is used because the shown text can carry more than the street line.
			assertTrue(((TextView) fill.findViewById(R.id.detail_address)).getText().toString().endsWith("天河路200号"));
		} finally {
			server.stop();
		}
	}

	/** The order screen of one goods from the cart, once its default address shows. */
	private static FillOrderActivity checkout(Shop shop) throws Exception {
		shop.addToCart(1, 1);
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		final ListView goods = (ListView) cart.findViewById(R.id.shopping_car_list);
		assertTrue(Shop.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1));
		// The settlement button starts FillOrderActivity. It is built from the started intent so
		// that it gets the cart's extras.
		cart.findViewById(R.id.to_settlement).performClick();
		FillOrderActivity fill = Robolectric
				.buildActivity(FillOrderActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		OrderTest.settle(fill, "89.00元");
		return fill;
	}

	/** Picks the province at index on SelectDistrictActivity (its first city and district) and brings the result back. */
	private static void pickRegion(AddressDetailActivity detail, int province) throws Exception {
		// Clicking the region row starts SelectDistrictActivity, which the assert below confirms.
		detail.findViewById(R.id.p_c_d_layout).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(SelectDistrictActivity.class.getName(), open.getComponent().getClassName());
		SelectDistrictActivity select = Robolectric.buildActivity(SelectDistrictActivity.class, open).setup().get();
		final NumberPicker provinces = (NumberPicker) select.findViewById(R.id.province_picker);
		final NumberPicker districts = (NumberPicker) select.findViewById(R.id.district_picker);
		// The pickers are filled only after data loads, so the test waits until the district
		// picker has values.
		assertTrue(Shop.await(() -> districts.getDisplayedValues() != null));
		// NumberPicker.setValue does not notify the value-change listener. The private
		// setValueInternal with notify set to true does, so it is called by reflection to make the
		// screen reload cities and districts.
		Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		set.setAccessible(true);
		set.invoke(provinces, province, true);
		// Waits for the district picker to refresh to the new province before confirming, or the
		// old region would be returned.
		assertTrue(Shop.await(() -> "天河区".equals(districts.getDisplayedValues()[0])));
		select.findViewById(R.id.right_btn).performClick();
		shadowOf(detail).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void save(AddressListActivity addresses, Intent open, final AddressDetailActivity detail)
			throws Exception {
		// The detail screen finishes only after the server accepts the address, so the test waits
		// for isFinishing before reading its result.
		detail.findViewById(R.id.right_btn).performClick();
		assertTrue(Shop.await(detail::isFinishing));
		ShadowActivity shadow = shadowOf(detail);
		shadowOf(addresses).receiveResult(open, shadow.getResultCode(), shadow.getResultIntent());
	}

	private static JsonArray onServer(Shop shop) throws Exception {
		// Reads the user's stored addresses from the server's "data" array, using the userId of
		// the Shop helper.
		return shop.post("/user/getAddressList/" + shop.user.userId, null).getAsJsonArray("data");
	}
}
