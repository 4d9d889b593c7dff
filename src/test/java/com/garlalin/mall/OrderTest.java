/*
 * Drives the regular purchase flow in Robolectric against a fresh ServerStub for each test. Cart
 * lines and orders are seeded through Shop, and each screen is built by hand from the intent the
 * previous screen started. Sub-screens such as the coupon and payment lists are opened, one row is
 * checked, and their result is handed back with receiveResult, because Robolectric only records
 * started activities and does not run them. settle, chooseCoupon and choosePayment are
 * package-visible so other tests can reuse them. Every test stops its server in finally, so a
 * failed assertion still shuts it down.
 */
package com.garlalin.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garlalin.R;
import com.garlalin.activity.mall.CouponListActivity;
import com.garlalin.activity.mall.FillOrderActivity;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.activity.mall.PaymentListActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A regular order: checkout from the cart, priced and submitted on the order screen, then paid. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void cartCheckoutPricesSubmitsAndAlipayLeavesItUnpaidUntilAlipayAnswersPaid() throws Exception {
		// Each test owns its server, so cart, orders, coupons and points never carry over from
		// another test.
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			// Two of goods 1 and one of goods 2 make the two cart rows awaited below; together
			// they give the 377.50 goods total.
			shop.addToCart(1, 2);
			shop.addToCart(2, 1);

			ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
			final ListView list = (ListView) cart.findViewById(R.id.shopping_car_list);
			// The cart fills its list from a server answer, so the adapter is polled with
			// Shop.await rather than read straight after setup.
			assertTrue(Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
			cart.findViewById(R.id.to_settlement).performClick();
			// The click only records the intent, so the order screen is built from that intent and
			// receives the cart's extras.
			Intent open = shadowOf(cart).getNextStartedActivity();
			assertEquals(FillOrderActivity.class.getName(), open.getComponent().getClassName());

			FillOrderActivity fill = Robolectric.buildActivity(FillOrderActivity.class, open).setup().get();
			final TextView amount = (TextView) fill.findViewById(R.id.order_amount_text);
			// Waiting for the goods total and the consignee first keeps the screen's own early
			// answers from landing after the coupon is chosen.
			settle(fill, "377.50元");
			assertEquals("0.00元", ((TextView) fill.findViewById(R.id.yunfei_text)).getText().toString());
			assertEquals("李梅", ((TextView) fill.findViewById(R.id.consignee)).getText().toString());
			// the held coupon "满100减10元"; shipping is free over 99
			chooseCoupon(fill, 1);
			// Repricing is asynchronous: 377.50 minus the coupon's 10 gives 367.50.
			assertTrue(Shop.await(() -> "367.50元".equals(amount.getText().toString())));
			assertEquals("满100减10元", ((TextView) fill.findViewById(R.id.coupons)).getText().toString());

			choosePayment(fill, "alipay");
			fill.findViewById(R.id.submit).performClick();
			// Submitting finishes the form, and only then is the paying screen's intent, carrying
			// the TransactionInfo parcel, available.
			assertTrue(Shop.await(fill::isFinishing));
			Intent pay = shadowOf(fill).getNextStartedActivity();
			assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
			TransactionInfo transaction = pay.getParcelableExtra("transaction");
			assertEquals("alipay", transaction.getPay_code());
			// The transaction carries the discounted total of 367.50, not the 377.50 goods total.
			assertEquals(367.5, transaction.getOrder_amount(), 0.001);

			// On the server the newest order holds both cart lines, the cart is emptied and the
			// coupon is consumed; all of this happens before any payment.
			JsonObject order = shop.orders("allOrder").get(0).getAsJsonObject();
			assertEquals(transaction.getOrder_sn(), order.get("order_sn").getAsString());
			assertEquals(2, order.getAsJsonArray("goods").size());
			assertEquals(0, shop.cart().size());
			assertEquals("the coupon is used up", 0, shop.post("/user/getMyCoupons", "{}").getAsJsonArray("data").size());

			// the Alipay stand-in answers unpaid: the order stays unpaid
			AlertDialog result = pay(pay);
			assertEquals("支付失败，请到订单中心继续支付",
					((TextView) result.getWindow().findViewById(R.id.content)).getText().toString());
			// The order keeps the same status value it had before this payment attempt; the same
			// call is compared again after a successful payment.
			assertEquals(1, shop.order(order).get("synthetical_status").getAsInt());

			// paid: Alipay answers 9000 to the app and notifies the server of the order string it was given
			PayTask.setNextResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
			// The same intent opens a second paying screen; pay() only accepts a dialog newer than
			// the failure dialog, so the earlier one is not read again.
			result = pay(pay);
			assertEquals("支付成功", ((TextView) result.getWindow().findViewById(R.id.title)).getText().toString());
			// PayTask keeps the order string it was given, and that exact string is sent to the
			// server's notify, so its out_trade_no must be this transaction's sn.
			String signed = PayTask.getLastOrderInfo();
			assertTrue(signed.contains("out_trade_no=\"" + transaction.getOrder_sn() + "\""));
			assertEquals("success", shop.alipayNotify(signed));
			JsonObject paid = shop.order(order);
			// The status becomes 2 only after the notify, so the app's success dialog alone does
			// not mark the order paid.
			assertEquals(2, paid.get("synthetical_status").getAsInt());
			assertEquals("待收货", paid.get("order_status_text").getAsString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unionPayAndWechatPayStandInsLeaveTheOrderUnpaid() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			// Shop.submit places the order without the UI; with these arguments the pay code is
			// syl, and the paying screen hands it to UPPayAssistEx.
			TransactionInfo transaction = shop.submit(3, 1, 3);
			assertEquals("syl", transaction.getPay_code());
			Intent pay = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PayingActivity.class);
			pay.putExtra("transaction", transaction);
			pay.putExtra("FROM", 0);
			// Setup alone starts the UnionPay call, and UPPayAssistEx records the trade number and
			// mode that are checked against the transaction.
			Robolectric.buildActivity(PayingActivity.class, pay).setup();
			assertEquals(transaction.getTradeId(), UPPayAssistEx.getLastTradeNumber());
			assertEquals("00", UPPayAssistEx.getLastMode());

			// A second order is paid from the same intent with only the transaction extra
			// replaced.
			TransactionInfo wechat = shop.submit(3, 1, 4);
			pay.putExtra("transaction", wechat);
			// WXPAY_FLAG is static, so it outlives activities and tests and is set before the
			// screen is built; at -100, a pause and resume with no WeChat answer gives the cancel
			// dialog.
			PayingActivity.WXPAY_FLAG = -100;
			ActivityController<PayingActivity> paying = Robolectric.buildActivity(PayingActivity.class, pay).setup();
			// back from WeChat without an answer: the payment counts as cancelled
			paying.pause().resume();
			AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("您取消了支付，可到订单中心查看此订单。",
					((TextView) result.getWindow().findViewById(R.id.content)).getText().toString());
			// Neither the UnionPay order nor the WeChat order changes status; both still read 1.
			for (com.google.gson.JsonElement e : shop.orders("allOrder")) {
				assertEquals(1, e.getAsJsonObject().get("synthetical_status").getAsInt());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void wechatPayAnswerReachesThePaymentScreen() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			Intent pay = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PayingActivity.class)
					.putExtra("transaction", shop.submit(3, 1, 4)).putExtra("FROM", 0);
			// The flag is reset here too, because an earlier test may have left another value in
			// this static field.
			PayingActivity.WXPAY_FLAG = -100;
			// The screen is paused before WeChat answers, so the later resume plays the return
			// from WeChat.
			ActivityController<PayingActivity> paying = Robolectric.buildActivity(PayingActivity.class, pay).setup().pause();
			// WeChat opens its pay entry screen with the answer "paid"
			Robolectric.buildActivity(com.garlalin.wxapi.WXPayEntryActivity.class,
					com.tencent.mm.sdk.openapi.WXAPIFactory.payAnswer(0)).setup();
			// On resume the screen picks up the answer that WXPayEntryActivity received and shows
			// the success dialog.
			paying.resume();
			AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("支付成功", ((TextView) result.getWindow().findViewById(R.id.title)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pointsSwitchTakesThePointsOffTheTotalAndOffTheAccount() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			// One of goods 3 gives the 168.00 goods total that settle waits for.
			shop.addToCart(3, 1);
			ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
			final ListView list = (ListView) cart.findViewById(R.id.shopping_car_list);
			assertTrue(Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
			cart.findViewById(R.id.to_settlement).performClick();
			FillOrderActivity fill = Robolectric
					.buildActivity(FillOrderActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
			final TextView amount = (TextView) fill.findViewById(R.id.order_amount_text);
			settle(fill, "168.00元");
			// The coupon takes 10 off: 168.00 becomes 158.00.
			chooseCoupon(fill, 1);
			assertTrue(Shop.await(() -> "158.00元".equals(amount.getText().toString())));
			// The goods total has not changed, so this returns at once and then idles the looper
			// again, letting late price answers land before the points switch is touched.
			settle(fill, "168.00元");
			// 120 points at 100 a yuan
			com.garlalin.view.MySlipSwitch points = (com.garlalin.view.MySlipSwitch) fill
					.findViewById(R.id.integral_rebate_togglebtn);
			points.performClick();
			// 158.00 minus 120 points at 100 a yuan (1.20) gives 156.80.
			assertTrue(Shop.await(() -> "156.80元".equals(amount.getText().toString())));
			choosePayment(fill, "alipay");
			fill.findViewById(R.id.submit).performClick();
			assertTrue(Shop.await(fill::isFinishing));
			// The whole balance of 120 points is spent, leaving 0, and the order records integral
			// 120.
			assertEquals(0, shop.user.point);
			JsonObject order = shop.orders("allOrder").get(0).getAsJsonObject();
			assertEquals(156.8, order.get("order_amount").getAsDouble(), 0.001);
			assertEquals(120, order.get("integral").getAsInt());
		} finally {
			server.stop();
		}
	}

	/**
	 * Waits until the order screen's first requests are answered (the goods total and the default
	 * address shown). The coupon the screen applies by itself is not relied on: a later price
	 * answer for the address can drop it (see the report), so tests choose it on the coupon screen.
	 */
	static void settle(final android.app.Activity fill, final String goods) throws Exception {
		// The regular order form shows its goods total in goods_amount_text.
		settle(fill, R.id.goods_amount_text, goods);
	}

	/** The same wait, for the total shown in the view with the given id (the lease form has no goods total). */
	static void settle(final android.app.Activity fill, final int total, final String text) throws Exception {
		// Both conditions must hold together; a blank consignee means the default address has not
		// arrived yet.
		assertTrue(Shop.await(() -> text.equals(((TextView) fill.findViewById(total)).getText().toString())
				&& ((TextView) fill.findViewById(R.id.consignee)).getText().length() > 0));
		// Ten rounds of a 50 ms sleep plus a main-looper idle let answers already in flight post
		// to the UI; anything slower than that is not waited for.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
	}

	/** Chooses the coupon at the row (0 is "no coupon") on CouponListActivity and brings it back. */
	static void chooseCoupon(android.app.Activity fill, int row) throws Exception {
		fill.findViewById(R.id.coupon_layout).performClick();
		Intent open = shadowOf(fill).getNextStartedActivity();
		assertEquals(CouponListActivity.class.getName(), open.getComponent().getClassName());
		// The coupon screen is built from the intent the order screen started, so it sees the same
		// extras.
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, open).setup().get();
		ListView rows = (ListView) coupons.findViewById(R.id.coupon_list);
		((android.widget.CompoundButton) rows.getAdapter().getView(row, null, rows).findViewById(R.id.bonus_check))
				.setChecked(true);
		coupons.findViewById(R.id.right_btn).performClick();
		// The coupon screen's result code and data are delivered as though it had returned;
		// without this step the order screen never sees the choice.
		shadowOf(fill).receiveResult(open, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
	}

	/** Picks the payment method with the code on PaymentListActivity and brings it back. */
	static void choosePayment(android.app.Activity fill, String code) throws Exception {
		fill.findViewById(R.id.pay_layout).performClick();
		Intent open = shadowOf(fill).getNextStartedActivity();
		assertEquals(PaymentListActivity.class.getName(), open.getComponent().getClassName());
		PaymentListActivity payments = Robolectric.buildActivity(PaymentListActivity.class, open).setup().get();
		final ListView list = (ListView) payments.findViewById(R.id.pay_list);
		// The list must hold all three payment methods before a row is matched by its pay code; if
		// no code matches, nothing is checked.
		assertTrue(Shop.await(() -> list.getAdapter().getCount() == 3));
		for (int i = 0; i < 3; i++) {
			if (code.equals(((com.garlalin.bean.PaymentInfo) list.getAdapter().getItem(i)).getPay_code())) {
				((RadioButton) list.getAdapter().getView(i, null, list).findViewById(R.id.pay_check)).setChecked(true);
			}
		}
		payments.findViewById(R.id.right_btn).performClick();
		// Hands the payment choice back to the order screen the same way chooseCoupon does.
		shadowOf(fill).receiveResult(open, shadowOf(payments).getResultCode(), shadowOf(payments).getResultIntent());
	}

	/** Opens the paying screen and waits for its result dialog. */
	/** The payment screen's own result dialog: the one shown after the last payment's. */
	private static AlertDialog pay(Intent pay) throws Exception {
		// The latest dialog is remembered before the build, so the await accepts only one shown
		// afterwards, even when an earlier payment left a dialog behind.
		final android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
		Robolectric.buildActivity(PayingActivity.class, pay).setup();
		assertTrue(Shop.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog() != before));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
