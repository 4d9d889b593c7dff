/*
 * Drives the phone consult screen of doctor 1 against a ServerStub under Robolectric. The tests
 * cover the paid path through the card purchase screen, the path where no phone is bound, and a
 * doctor whose phone price is zero. Each test starts its own stub and stops it in finally, so a
 * failing assert does not leave the stub running.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.BindPhoneActivity;
import com.garlalin.activity.BuyConsultCardActivity;
import com.garlalin.activity.PhoneChatActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone consultation applied for from its screen: the phone card is bought first, then the call is applying. */
@RunWith(RobolectricTestRunner.class)
public class PhoneConsultTest {

	@Test
	public void applyingBuysThePhoneCardAndThenShowsTheCallAsApplying() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// The phone is set before open(), because the screen checks for a bound phone as it
			// starts; the second test sets it to null and gets the bind screen with no click.
			SignedIn me = new SignedIn(server, "real_binded");
			me.user.phone = SignedIn.PHONE;
			PhoneChatActivity phone = open(me);
			TextView apply = (TextView) phone.findViewById(R.id.apply_for_phone);
			// The apply button is usable once the doctor's data has loaded, which shows as the
			// button being visible and reading apply_for_telephone_booking.
			SignedIn.waitFor("the call can be applied for", () -> apply.isShown()
					&& phone.getString(R.string.apply_for_telephone_booking).equals(apply.getText().toString()));
			apply.performClick();
			SignedIn.waitFor("the phone card is offered", () -> shadowOf(phone).peekNextStartedActivity() != null);
			Intent card = shadowOf(phone).getNextStartedActivity();
			assertEquals(BuyConsultCardActivity.class.getName(), card.getComponent().getClassName());
			assertEquals("phone", card.getStringExtra("consult_type"));

			// The card screen is built from the exact Intent the consult screen started, so it
			// receives consult_type "phone" and its price text starts with "60".
			BuyConsultCardActivity buy = Robolectric.buildActivity(BuyConsultCardActivity.class, card).setup().get();
			TextView price = (TextView) buy.findViewById(R.id.pay_price);
			SignedIn.waitFor("the phone price shows", () -> price.getText().toString().startsWith("60"));
			// The integral exchange toggle is switched before paying. The purchase counts as done
			// when the screen finishes with RESULT_OK and the stub holds one consult_orders entry.
			buy.findViewById(R.id.integral_exchange_togglebtn).performClick();
			buy.findViewById(R.id.pay_btn).performClick();
			SignedIn.waitFor("the card is bought", buy::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
			assertEquals(1, me.user.list("consult_orders").size());

			// Robolectric does not pass results between these activities by itself. The buy
			// screen's result is therefore fed back with the request Intent, and only then does
			// the consult screen toast 申请成功！ and turn the button into cancel_apply.
			shadowOf(phone).receiveResult(card, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
			assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());
			SignedIn.waitFor("the call is applying",
					() -> phone.getString(R.string.cancel_apply).equals(apply.getText().toString()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoPhoneBoundTheBackKeyOnTheBindScreenLeavesThePhoneConsult() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			me.user.phone = null;
			PhoneChatActivity phone = open(me);
			SignedIn.waitFor("the bind screen opens", () -> shadowOf(phone).peekNextStartedActivity() != null);
			Intent open = shadowOf(phone).getNextStartedActivity();
			assertEquals(BindPhoneActivity.class.getName(), open.getComponent().getClassName());
			BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
			// Leaving the bind screen with back hands whatever result code and Intent it set to
			// the consult screen, which must then be finishing.
			bind.onBackPressed();
			shadowOf(phone).receiveResult(open, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
			assertTrue(phone.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aDoctorWhosePhoneIsFreeTakesTheCallWithNoCard() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			me.user.phone = SignedIn.PHONE;
			// A phone_price of 0.0 on seeded doctor 1 makes apply go straight to the applying
			// state; the last assert checks that no card screen was started.
			Json.find(server.store().seedArray("doctors"), "id", 1).addProperty("phone_price", 0.0);
			PhoneChatActivity phone = open(me);
			TextView apply = (TextView) phone.findViewById(R.id.apply_for_phone);
			SignedIn.waitFor("the call can be applied for", () -> apply.isShown()
					&& phone.getString(R.string.apply_for_telephone_booking).equals(apply.getText().toString()));
			apply.performClick();
			SignedIn.waitFor("the call is applying",
					() -> phone.getString(R.string.cancel_apply).equals(apply.getText().toString()));
			assertEquals(null, shadowOf(phone).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	/** The phone consult screen of doctor 1, as the doctor's profile opens it. */
	private static PhoneChatActivity open(SignedIn me) {
		// The doctor is read through ExpertDBHelper for the signed-in patient and passed as the
		// "expert" extra.
		ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 1, RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(PhoneChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhoneChatActivity.class).putExtra("expert", doctor))
				.setup().get();
	}
}
