/*
 * Follows one lease from the product page to its detail screen against the stub server. The buy
 * button of goods 4 leads to the lease order screen, where the number of cycles is set through a
 * picker screen. The order is then submitted and paid, and the lease detail confirms receipt. Each
 * next screen is built from the intent the last one started, and the picker's result is handed
 * back with receiveResult. Amounts are checked both on screen and in the transaction passed to
 * payment.
 */
package com.garlalin.mall;

import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.LeaseOrderDetailActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.mall.LeaseFillOrderActivity;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lease a device from its product page for a number of cycles, then its lease order's detail. */
@RunWith(RobolectricTestRunner.class)
public class LeaseTest {

	@Test
	public void deviceLeasedForThreeCyclesThenItsOrderDetailAfterPaymentAndReceipt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			ProductDetailsActivity page = ProductTest.open(4);
			assertEquals("立即租赁", ((TextView) page.findViewById(R.id.direct_buy)).getText().toString());
			page.findViewById(R.id.direct_buy).performClick();
			// The next screen starts only after a server answer, so the intent is waited for with
			// peek, which leaves it queued for the get below.
			assertTrue(Shop.await(() -> shadowOf(page).peekNextStartedActivity() != null));
			Intent open = shadowOf(page).getNextStartedActivity();
			assertEquals(LeaseFillOrderActivity.class.getName(), open.getComponent().getClassName());

			LeaseFillOrderActivity fill = Robolectric.buildActivity(LeaseFillOrderActivity.class, open).setup().get();
			final TextView amount = (TextView) fill.findViewById(R.id.order_amount_text);
			// one cycle of 300 and the deposit of 2000, shipped free; the default address's own price
			// answer is in too, so it can't come after the one for three cycles
			OrderTest.settle(fill, R.id.order_amount_text, "2300.00元");
			assertEquals("包邮", ((TextView) fill.findViewById(R.id.yunfei_text)).getText().toString());

			fill.findViewById(R.id.lease_duration_layout).performClick();
			Intent pick = shadowOf(fill).getNextStartedActivity();
			assertEquals(SelectIntegerActivity.class.getName(), pick.getComponent().getClassName());
			SelectIntegerActivity cycles = Robolectric.buildActivity(SelectIntegerActivity.class, pick).setup().get();
			// setValue does not notify the picker's listener; setValueInternal with true does, so
			// the screen takes 3 as if the user had scrolled to it.
			Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
			set.setAccessible(true);
			set.invoke(cycles.findViewById(R.id.number_picker), 3, true);
			cycles.findViewById(R.id.right_btn).performClick();
			shadowOf(fill).receiveResult(pick, shadowOf(cycles).getResultCode(), shadowOf(cycles).getResultIntent());
			// 3 × 300 + 2000 deposit = 2900.00. Three cycles read as 90 days, so each cycle is 30
			// days.
			assertTrue(Shop.await(() -> "2900.00元".equals(amount.getText().toString())));
			assertEquals("3周期 90天", ((TextView) fill.findViewById(R.id.lease_duration)).getText().toString());

			OrderTest.choosePayment(fill, "alipay");
			fill.findViewById(R.id.submit).performClick();
			assertTrue(Shop.await(() -> shadowOf(fill).peekNextStartedActivity() != null));
			Intent pay = shadowOf(fill).getNextStartedActivity();
			assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
			TransactionInfo transaction = pay.getParcelableExtra("transaction");
			// The amount handed to payment matches the screen total, deposit included.
			assertEquals(2900, transaction.getOrder_amount(), 0.001);

			JsonObject order = shop.orders("allOrder").get(0).getAsJsonObject();
			assertEquals("lease", order.get("source").getAsString());
			// lease_day 90 is the 3 cycles of 30 days, stored on the server.
			assertEquals(90, order.get("lease_day").getAsInt());
			// Paying through Shop moves the order on, so the detail below shows it awaiting
			// receipt.
			shop.pay(transaction);

			// The detail is opened straight from its order id, not through the order list.
			Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), LeaseOrderDetailActivity.class)
					.putExtra("order_id", order.get("order_id").getAsInt());
			LeaseOrderDetailActivity detail = Robolectric.buildActivity(LeaseOrderDetailActivity.class, detailIntent)
					.setup().get();
			final TextView status = (TextView) detail.findViewById(R.id.order_status);
			assertTrue(Shop.await(() -> "待收货".equals(status.getText().toString())));
			assertEquals("￥2000.0/台(可退)", ((TextView) detail.findViewById(R.id.lease_deposit)).getText().toString());
			// Lease cost counts the cycles alone, 3 × 300 = 900, apart from the refundable 2000
			// deposit.
			assertEquals("￥900.0", ((TextView) detail.findViewById(R.id.lease_cost)).getText().toString());
			detail.findViewById(R.id.confirm_bt).performClick();
			assertTrue(Shop.await(() -> "待评价".equals(status.getText().toString())));
			// After receipt, the days left show the full 90.
			assertEquals("90天", ((TextView) detail.findViewById(R.id.lease_left_day)).getText().toString());
		} finally {
			server.stop();
		}
	}
}
