/*
 * Covers binding a doctor by typing a card code, then the reverse, unbinding. The bind path goes
 * from the pre-binding screen through its dialog to the code-input screen. Its result is handed
 * back by hand, the gift screen follows, and the test checks the user's doctor list, the local
 * profile status and the points. The unbind path confirms a dialog on the expert list and checks
 * that the server list, the local status and the local expert table are all cleared.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.garlalin.R;
import com.garlalin.activity.BarcodeInputActivity;
import com.garlalin.activity.ClinicExpertsListActivity;
import com.garlalin.activity.GiftReceiveActivity;
import com.garlalin.activity.PreBindingExpertActivity;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind my doctor by the card's code typed in, accept the welcome gifts, then unbind. */
@RunWith(RobolectricTestRunner.class)
public class BindDoctorTest {

	@Test
	public void typedCardCodeBindsTheDoctorAndTheGiftsAddPointsOnce() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "default_binded");
			// The user is cleared of doctors first, so the doctor the code binds is the only one
			// in the list afterwards.
			me.user.doctorIds.clear();
			PreBindingExpertActivity pre = Robolectric.buildActivity(PreBindingExpertActivity.class).setup().get();
			pre.findViewById(R.id.scan_qr_code).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's button is found through its window, because AlertDialog exposes its
			// custom views only there.
			dialog.getWindow().findViewById(R.id.input_code).performClick();
			Intent input = shadowOf(pre).getNextStartedActivity();
			assertEquals(BarcodeInputActivity.class.getName(), input.getComponent().getClassName());

			BarcodeInputActivity barcode = Robolectric.buildActivity(BarcodeInputActivity.class, input).setup().get();
			((EditText) barcode.findViewById(R.id.barcode_input_content)).setText(" BC0003 ");
			barcode.findViewById(R.id.ok).performClick();
			// The input screen finishes on OK, so its result intent is ready to hand back.
			assertTrue(barcode.isFinishing());
			// Robolectric does not pass results between activities built on their own, so the
			// result is fed to the pre-binding screen by hand.
			shadowOf(pre).receiveResult(input, Activity.RESULT_OK, shadowOf(barcode).getResultIntent());

			// peek leaves the intent in place for getNextStartedActivity on the next line.
			SignedIn.waitFor("the gift screen opens", () -> shadowOf(pre).peekNextStartedActivity() != null);
			Intent gifts = shadowOf(pre).getNextStartedActivity();
			assertEquals(GiftReceiveActivity.class.getName(), gifts.getComponent().getClassName());
			assertEquals(Arrays.asList("100积分", "图文咨询卡1张"), gifts.getStringArrayListExtra("values"));
			// The code is typed with spaces around it, yet binding still succeeds and gives doctor
			// 3.
			assertEquals(Arrays.asList(3), me.user.doctorIds);
			assertEquals("real_binded", UserDBHelper.getUser(me.user.patientId, pre).getStatus());

			GiftReceiveActivity gift = Robolectric.buildActivity(GiftReceiveActivity.class, gifts).setup().get();
			// The local profile is polled until it holds 220 points, which comes before the award
			// button is pressed.
			SignedIn.waitFor("the profile with the gift points is kept",
					() -> UserDBHelper.getUser(me.user.patientId, gift).getPoint() == 220);
			gift.findViewById(R.id.receive_award).performClick();
			// Pressing the award returns RESULT_OK to the caller.
			assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());

			// the gift points are kept on the server
			assertEquals(220, me.user.point);
		} finally {
			server.stop();
		}
	}

	@Test
	public void unbindClearsMyDoctorsHereAndOnTheServer() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// The flag is set on the stored user before signing in.
			server.store().userByPhone(SignedIn.PHONE).unbindable = true;
			SignedIn me = new SignedIn(server, "real_binded");
			ClinicExpertsListActivity list = Robolectric.buildActivity(ClinicExpertsListActivity.class).setup().get();
			list.findViewById(R.id.right_btn).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(confirm);
			confirm.getWindow().findViewById(R.id.ok).performClick();
			// Running the main looper's queued tasks lets the confirm click's follow-up work run
			// before the wait starts polling.
			ShadowLooper.idleMainLooper();
			SignedIn.waitFor("the list closes after unbinding", list::isFinishing);
			assertTrue(me.user.doctorIds.isEmpty());
			assertEquals("default_binded", UserDBHelper.getUser(me.user.patientId, list).getStatus());
			// The local expert table for this patient must be empty too, not only the server's
			// list.
			assertTrue(ExpertDBHelper.getExpertList(me.user.patientId, list).isEmpty());
		} finally {
			server.stop();
		}
	}
}
