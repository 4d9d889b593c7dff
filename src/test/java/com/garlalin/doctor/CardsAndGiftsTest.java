/*
 * Exercises the card package and the donation screen against a stub server. A card code redeemed
 * through the add dialog must show as one current card, and a second try with the same code must
 * be refused without adding a card. A donation must open the payment screen with an order that
 * matches the stored donation, and a failed payment result must not show the success layout. An
 * amount with decimals entered in the own-amount dialog must be refused before any screen opens.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.CardPackageActivity;
import com.garlalin.activity.LoveDonationsActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** My service-card package with a redeemed card code; a donation to a doctor left unpaid by the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsAndGiftsTest {

	@Test
	public void redeemedCodeShowsAsACurrentCardOnce() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			CardPackageActivity cards = Robolectric.buildActivity(CardPackageActivity.class).setup().get();
			ListView current = (ListView) cards.findViewById(R.id.current_package_list);
			cards.findViewById(R.id.add_card).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.getWindow().findViewById(R.id.content_edit)).setText("CARD-IM-3");
			dialog.getWindow().findViewById(R.id.ok).performClick();
			// rows counts only data rows, so the wait does not depend on how many header or footer
			// views the list has.
			SignedIn.waitFor("the card is listed", () -> rows(current) == 1);
			// The redeemed code gave a card with three uses left.
			assertEquals(3, me.user.list("cards").get(0).getAsJsonObject().get("left_count").getAsInt());
			// Asking for the position equal to the header count gives the first card row.
			android.view.View card = current.getAdapter().getView(current.getHeaderViewsCount(), null, current)
					.findViewById(R.id.card_layout);
			// The shadow keeps the resource the drawable was made from, which shows the card got
			// the photo_card background.
			assertEquals(R.drawable.photo_card, shadowOf(card.getBackground()).getCreatedFromResId());

			cards.findViewById(R.id.add_card).performClick();
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) again.getWindow().findViewById(R.id.content_edit)).setText("CARD-IM-3");
			again.getWindow().findViewById(R.id.ok).performClick();
			// The refusal comes back after a server round trip, so the toast text is polled.
			SignedIn.waitFor("the used code is refused",
					() -> "兑换码无效或已使用".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
			// The refused second attempt must not add a card.
			assertEquals(1, me.user.list("cards").size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void donationGoesToPaymentAndStaysUnpaid() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			LoveDonationsActivity give = Robolectric.buildActivity(LoveDonationsActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LoveDonationsActivity.class).putExtra("doctor_id", 1))
					.setup().get();
			// The ten-yuan radio sets the amount that ends up as 10.0 in the order.
			give.findViewById(R.id.radio_ten_money).performClick();
			((EditText) give.findViewById(R.id.edt_pay_content)).setText("谢谢李医生");
			give.findViewById(R.id.btn_pay).performClick();
			// The payment screen opens only after the donation has been created, so the wait polls
			// for it before the intent is taken.
			SignedIn.waitFor("the payment opens", () -> shadowOf(give).peekNextStartedActivity() != null);
			Intent pay = shadowOf(give).getNextStartedActivity();
			assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
			TransactionInfo t = pay.getParcelableExtra("transaction");
			// A tolerance of 0.001 is used because the amount is a double.
			assertEquals(10.0, t.getOrder_amount(), 0.001);
			JsonObject donation = me.user.list("donations").get(0).getAsJsonObject();
			assertEquals("谢谢李医生", donation.get("content").getAsString());
			// The order number given to payment must equal the donation's out_trade_no, which
			// links the payment to the stored donation.
			assertEquals(t.getOrder_sn(), donation.get("out_trade_no").getAsString());

			// A pay_state of fail is passed back as if the payment screen had returned.
			shadowOf(give).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_state", "fail"));
			assertFalse(give.findViewById(R.id.success_ly).getVisibility() == View.VISIBLE);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aDecimalAmountOfOwnIsRefusedWithAToast() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new SignedIn(server, "real_binded");
			LoveDonationsActivity give = Robolectric.buildActivity(LoveDonationsActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LoveDonationsActivity.class).putExtra("doctor_id", 1))
					.setup().get();
			give.findViewById(R.id.radio_self_money).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.getWindow().findViewById(R.id.edt_input)).setText("12.5");
			dialog.getWindow().findViewById(R.id.ok).performClick();
			give.findViewById(R.id.btn_pay).performClick();
			// 12.5 was typed in the dialog, but paying still asks for an amount to be chosen.
			assertEquals("请选择钱数", ShadowToast.getTextOfLatestToast());
			// null here means no payment screen was started.
			assertEquals(null, shadowOf(give).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	private static int rows(ListView view) {
		// Returns 0 while no adapter is set, so a wait can poll before the list is filled. For
		// example, an adapter of 3 with one header and one footer gives 1.
		return view.getAdapter() == null ? 0
				: view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}
}
