/*
 * Covers coupons on the stub server from two sides: redeeming codes on the my-coupons screen, and
 * picking a coupon and an invoice while filling an order. The order flow builds each screen as its
 * own Robolectric activity from the intent the last screen started, and hands each result back to
 * the order screen with receiveResult. It then submits the order and reads the stored order back
 * over HTTP. Shared steps, such as waiting for the totals to settle and choosing a payment, come
 * from OrderTest.
 */
package com.garlalin.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.MyCouponListActivity;
import com.garlalin.activity.mall.CouponListActivity;
import com.garlalin.activity.mall.FillOrderActivity;
import com.garlalin.activity.mall.InvoiceActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.bean.CouponInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons with a code redeemed, and a coupon and an invoice chosen on the order screen. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Test
	public void couponCodeRedeemedOnceShowsInMyUnusedCoupons() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// The Shop instance is not used afterwards; only its construction matters here.
			new Shop(server);
			MyCouponListActivity mine = Robolectric.buildActivity(MyCouponListActivity.class).setup().get();
			final ListView unused = (ListView) mine.findViewById(R.id.unuse_coupon_list);
			// The user starts with one unused coupon before any code is redeemed.
			assertTrue(Shop.await(() -> MyOrdersTest.rows(unused).getCount() == 1));
			assertEquals("满100减10元", ((CouponInfo) MyOrdersTest.rows(unused).getItem(0)).getBonus_name());

			redeem(mine, "GL20");
			// The four-character code fails the length check on the device, so its toast is read
			// at once, with no await.
			assertEquals("请输入至少6位兑换码", ShadowToast.getTextOfLatestToast());
			// A valid code succeeds once and adds a second unused coupon. The same code again is
			// refused, and an unknown code gets a different refusal.
			redeem(mine, "GL2026SUMMER");
			assertTrue(Shop.await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(Shop.await(() -> MyOrdersTest.rows(unused).getCount() == 2));
			redeem(mine, "GL2026SUMMER");
			assertTrue(Shop.await(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast())));
			redeem(mine, "NOSUCHCODE");
			assertTrue(Shop.await(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			server.stop();
		}
	}

	@Test
	public void otherCouponAndACompanyInvoiceChosenOnTheOrderScreenGoIntoTheOrder() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			// Redeeming through the API gives the user a second coupon to choose on the order
			// screen.
			shop.post("/user/redeemCouponByCode/", "{\"code\":\"GL2026SUMMER\"}");
			shop.addToCart(1, 1);
			shop.addToCart(2, 1);
			ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
			final ListView list = (ListView) cart.findViewById(R.id.shopping_car_list);
			assertTrue(Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
			cart.findViewById(R.id.to_settlement).performClick();
			FillOrderActivity fill = Robolectric
					.buildActivity(FillOrderActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
			final TextView amount = (TextView) fill.findViewById(R.id.order_amount_text);
			// 89.00 + 199.50 = 288.50 before any coupon applies.
			OrderTest.settle(fill, "288.50元");
			fill.findViewById(R.id.coupon_layout).performClick();
			Intent open = shadowOf(fill).getNextStartedActivity();
			assertEquals(CouponListActivity.class.getName(), open.getComponent().getClassName());
			CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, open).setup().get();
			ListView rows = (ListView) coupons.findViewById(R.id.coupon_list);
			// Row 0 is the no-coupon choice, so row 2 is the second coupon held, the redeemed one,
			// which is checked next and returned by the right button.
			assertEquals("no coupon, and the two held", 3, rows.getAdapter().getCount());
			((android.widget.CompoundButton) rows.getAdapter().getView(2, null, rows).findViewById(R.id.bonus_check))
					.setChecked(true);
			coupons.findViewById(R.id.right_btn).performClick();
			shadowOf(fill).receiveResult(open, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			// 288.50 − 30 = 258.50 once the chosen coupon's 30 off applies.
			assertTrue(Shop.await(() -> "258.50元".equals(amount.getText().toString())));
			assertEquals("满200减30元", ((TextView) fill.findViewById(R.id.coupons)).getText().toString());

			fill.findViewById(R.id.invoice_layout).performClick();
			open = shadowOf(fill).getNextStartedActivity();
			assertEquals(InvoiceActivity.class.getName(), open.getComponent().getClassName());
			InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, open).setup().get();
			((RadioButton) invoice.findViewById(R.id.shipping_check_3)).setChecked(true);
			((EditText) invoice.findViewById(R.id.company_name)).setText("广州某某科技有限公司");
			invoice.findViewById(R.id.right_btn).performClick();
			shadowOf(fill).receiveResult(open, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
			assertTrue(((TextView) fill.findViewById(R.id.invoice_info)).getText().toString().endsWith("广州某某科技有限公司"));

			OrderTest.choosePayment(fill, "alipay");
			fill.findViewById(R.id.submit).performClick();
			// Waiting for isFinishing means the submit has gone through before the server's order
			// list is read.
			assertTrue(Shop.await(fill::isFinishing));
			JsonObject order = shop.orders("allOrder").get(0).getAsJsonObject();
			assertEquals(258.5, order.get("order_amount").getAsDouble(), 0.001);
			// The order records the coupon's 30 as its bonus, and the total stored matches the one
			// shown.
			assertEquals(30, order.get("bonus").getAsDouble(), 0.001);
			assertEquals("广州某某科技有限公司", order.get("inv_content").getAsString());
			// Once the order takes the coupon, it appears in the used list.
			assertEquals("满200减30元", shop.post("/user/getMyUsedCoupons", "{}").getAsJsonArray("data").get(0)
					.getAsJsonObject().get("bonus_name").getAsString());
		} finally {
			server.stop();
		}
	}

	/**
	 * Each call opens a fresh dialog, so getLatestAlertDialog is the one just shown; the code goes
	 * into its edit field and OK submits it.
	 */
	private static void redeem(MyCouponListActivity mine, String code) {
		mine.findViewById(R.id.exchange_coupon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.getWindow().findViewById(R.id.content_edit)).setText(code);
		dialog.getWindow().findViewById(R.id.ok).performClick();
	}
}
