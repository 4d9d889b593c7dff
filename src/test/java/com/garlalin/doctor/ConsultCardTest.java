/*
 * Covers buying a consultation card. Paying with cash, the buy screen starts the payment screen
 * with an alipay transaction; the order stays unpaid and OK cancels it, and a failed result keeps
 * the buy screen open. Paying with points, the card is bought at once and a consultation order
 * appears. State is checked through me.user lists, so the assertions see what the screens sent to
 * the server.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.BuyConsultCardActivity;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy a graphic consultation card: the order goes to the billing stand-in, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ConsultCardTest {

	@Test
	public void anUnpaidCardOrderOpensNoConsultation() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			BuyConsultCardActivity buy = Robolectric.buildActivity(BuyConsultCardActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), BuyConsultCardActivity.class)
							.putExtra("doctor_id", 2).putExtra("consult_type", "graphic")).setup().get();
			TextView price = (TextView) buy.findViewById(R.id.pay_price);
			// Waits for the price fetched from the server; startsWith also accepts a decimal form
			// such as 15.0.
			SignedIn.waitFor("the doctor's price shows", () -> price.getText().toString().startsWith("15"));
			buy.findViewById(R.id.pay_btn).performClick();
			SignedIn.waitFor("the payment opens", () -> shadowOf(buy).peekNextStartedActivity() != null);
			Intent pay = shadowOf(buy).getNextStartedActivity();
			assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
			TransactionInfo t = pay.getParcelableExtra("transaction");
			assertEquals("alipay", t.getPay_code());
			// The transaction amount equals the 15 shown as the price.
			assertEquals(15.0, t.getOrder_amount(), 0.001);

			// The same order object is read again after the cancel, so this test relies on it
			// reflecting the server's later status change.
			JsonObject order = me.user.list("consult_orders").get(0).getAsJsonObject();
			// Status 0 right after ordering, and no consultation order exists yet.
			assertEquals(0, order.get("status").getAsInt());
			assertEquals(0, me.user.list("im_orders").size());

			// the payment screen has the order signed and Alipay answers unpaid; OK cancels the order
			android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
			PayingActivity paying = Robolectric.buildActivity(PayingActivity.class, pay).setup().get();
			// Compared with the dialog captured before the payment screen started, so an older
			// dialog is not mistaken for the result.
			SignedIn.waitFor("the result shows", () -> ShadowAlertDialog.getLatestDialog() != before);
			android.view.Window result = ShadowAlertDialog.getLatestDialog().getWindow();
			assertEquals("支付失败，请重新发起购买", ((TextView) result.findViewById(R.id.content)).getText().toString());
			result.findViewById(R.id.ok).performClick();
			SignedIn.waitFor("the order is cancelled", paying::isFinishing);
			// Cancelling moves the order's status from 0 to 2.
			assertEquals(2, order.get("status").getAsInt());

			// the billing stand-in answers unpaid: the card screen stays and says so
			shadowOf(buy).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_state", "fail"));
			// The fail result replayed above makes the buy screen show a toast, stay open and
			// create no consultation.
			assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
			assertFalse(buy.isFinishing());
			assertEquals(0, me.user.list("im_orders").size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pointsPayTheCardAndOpenTheConsultation() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			BuyConsultCardActivity buy = Robolectric.buildActivity(BuyConsultCardActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), BuyConsultCardActivity.class)
							.putExtra("doctor_id", 2).putExtra("consult_type", "graphic")).setup().get();
			TextView price = (TextView) buy.findViewById(R.id.pay_price);
			SignedIn.waitFor("the doctor's price shows", () -> price.getText().toString().startsWith("15"));
			// Starts with 120 points; after buying, 70 remain, so the card costs 50 points.
			assertEquals("当前积分120", ((TextView) buy.findViewById(R.id.my_integral)).getText().toString());
			// With the points toggle on, the pay button spends points instead of starting the
			// payment screen.
			buy.findViewById(R.id.integral_exchange_togglebtn).performClick();
			buy.findViewById(R.id.pay_btn).performClick();
			// No payment screen is started; the buy screen finishes itself with RESULT_OK.
			SignedIn.waitFor("the card is bought", buy::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
			assertEquals(70, me.user.point);
			assertEquals(1, me.user.list("im_orders").size());
			// The new consultation's will_end_at lies in the future, so it is still open.
			assertTrue(me.user.list("im_orders").get(0).getAsJsonObject().get("will_end_at").getAsLong()
					> System.currentTimeMillis());
		} finally {
			server.stop();
		}
	}
}
