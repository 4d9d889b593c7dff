/*
 * Books an outpatient slot end to end against a stub server. The doctor is read from the local
 * expert table and passed to the booking screen. One of two free slots is chosen with a
 * description, confirmed, then the booking screen is built again to see that slot gone. Last, the
 * history screen must list the booking with its date and text.
 */
package com.garlalin.doctor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garlalin.R;
import com.garlalin.activity.AppointmentConfirmActivity;
import com.garlalin.activity.AppointmentHistoryActivity;
import com.garlalin.activity.AppointmentPlusActivity;
import com.garlalin.adapter.AppointmentHistoryAdapter;
import com.garlalin.adapter.AppointmentTimeAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Book an outpatient appointment: a slot picked and confirmed is booked, leaves the free slots and shows in the history. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	@Test
	public void aConfirmedSlotIsBookedAndListedInTheHistory() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// Signs in with the status real_binded, which the doctor lookup below relies on to
			// find doctor 1.
			SignedIn me = new SignedIn(server, "real_binded");
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 1, RuntimeEnvironment.getApplication());
			Intent plusIntent = new Intent(RuntimeEnvironment.getApplication(), AppointmentPlusActivity.class).putExtra("info", doctor);
			AppointmentPlusActivity plus = Robolectric.buildActivity(AppointmentPlusActivity.class, plusIntent).setup().get();
			ListView times = (ListView) plus.findViewById(R.id.appointment_time_list);
			AppointmentTimeAdapter slots = (AppointmentTimeAdapter) times.getAdapter();
			// The adapter is filled asynchronously from the stub, so the count is polled before
			// any item is read.
			SignedIn.waitFor("two free slots", () -> slots.getCount() == 2);
			assertEquals("2030-03-07 下午", slots.getItem(1).getDate());
			((RadioButton) slots.getView(1, null, times).findViewById(R.id.appointment_check)).setChecked(true);
			((EditText) plus.findViewById(R.id.diease_content)).setText("空腹血糖偏高，想面诊调药");
			plus.findViewById(R.id.next).performClick();
			// Robolectric records the started intent instead of launching the activity, so the
			// confirm screen is built from that intent by hand.
			Intent confirmIntent = shadowOf(plus).getNextStartedActivity();
			assertEquals(AppointmentConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

			AppointmentConfirmActivity confirm = Robolectric.buildActivity(AppointmentConfirmActivity.class, confirmIntent).setup().get();
			confirm.findViewById(R.id.ok).performClick();
			// The confirm screen finishing is the signal that the booking call has returned.
			SignedIn.waitFor("the booking is made", confirm::isFinishing);

			// the slot had one place: it is no longer offered
			AppointmentPlusActivity again = Robolectric.buildActivity(AppointmentPlusActivity.class, plusIntent).setup().get();
			// Reusing plusIntent reloads the same doctor's slots. One slot is left, 2030-03-05 上午,
			// so the booked 2030-03-07 下午 is gone.
			AppointmentTimeAdapter left = (AppointmentTimeAdapter) ((ListView) again.findViewById(R.id.appointment_time_list)).getAdapter();
			SignedIn.waitFor("one free slot left", () -> left.getCount() == 1);
			assertEquals("2030-03-05 上午", left.getItem(0).getDate());

			AppointmentHistoryActivity history = Robolectric.buildActivity(AppointmentHistoryActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AppointmentHistoryActivity.class).putExtra("doctor_id", 1))
					.setup().get();
			ListAdapter a = ((ListView) history.findViewById(R.id.appointment_history_list)).getAdapter();
			// The history list wraps its adapter to add a header, so it is unwrapped to count only
			// the bookings.
			AppointmentHistoryAdapter rows = (AppointmentHistoryAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
			SignedIn.waitFor("the booking is listed", () -> rows.getCount() == 1);
			// The date and description of the single booking must match what was picked and typed
			// on the booking screen.
			assertEquals("2030-03-07 下午", rows.getItem(0).getDate());
			assertEquals("空腹血糖偏高，想面诊调药", rows.getItem(0).getDescription());
		} finally {
			server.stop();
		}
	}
}
