/*
 * Checks the home fragment hosted in FrameActivity, first for a member with no bound doctor and
 * then after binding through a doctor's card. Each phase builds a fresh host and waits for the ad
 * pager to load. It reads the clinic card that AdvAdapter keeps as its first page and taps the
 * service entries to see which screen each one starts. The clinic stored by ClinicDBHelper signals
 * that the bound member's data has arrived.
 */
package com.garlalin.community;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.BindingExpertActivity;
import com.garlalin.activity.ClinicActivity;
import com.garlalin.activity.ConsultationActivity;
import com.garlalin.activity.ExpertsOrumActivity;
import com.garlalin.activity.HealthRecordsActivity;
import com.garlalin.activity.MedicationManagementActivity;
import com.garlalin.activity.OutpatientAppointmentActivity;
import com.garlalin.adapter.AdvAdapter;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.fragment.HomeFragment;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The old home page: the clinic card, the ads after it and the service entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Idling the main looper runs the commit, so the fragment's views exist before callers look
	 * them up. A fresh host is built after binding so the fragment loads its data again.
	 */
	private static FrameActivity host() {
		FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new HomeFragment()).commit();
		ShadowLooper.idleMainLooper();
		return host;
	}

	/** Taps the entry and returns the class of the screen it opens. */
	private static String opens(FrameActivity host, int entry) {
		// Drains intents started earlier, so the one read after the click belongs to this tap. The
		// body is empty because each call already takes one intent off the queue.
		while (shadowOf(host).getNextStartedActivity() != null) {
		}
		host.findViewById(entry).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		// Null means the tap started nothing, and the caller's assertEquals then fails on null.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void clinicCardAdsAndServiceEntries() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member m = new Member(server);
			final FrameActivity host = host();
			final ViewPager adv = (ViewPager) host.findViewById(R.id.adv);
			// the card page, then one page per ad the server holds, each with its dot
			Member.await(() -> ((AdvAdapter) adv.getAdapter()).getSize() == 3);
			// The dot row needs one child per pager page, so 3 matches the card plus two ads.
			assertEquals(3, ((LinearLayout) host.findViewById(R.id.layout_pageswitching_welcome)).getChildCount());
			View card = ((AdvAdapter) adv.getAdapter()).getInitView();
			// not bound to a doctor yet: the default card, the clinic is not kept
			assertEquals(View.VISIBLE, card.findViewById(R.id.clinic_default_img).getVisibility());
			assertNull(ClinicDBHelper.getClinic(m.user.patientId, host));

			// Without a bound doctor, both the private doctor and outpatient entries lead to
			// BindingExpertActivity, and this entry also passes its own title string.
			host.findViewById(R.id.prvivate_doctor_layout).performClick();
			Intent bind = shadowOf(host).getNextStartedActivity();
			assertEquals(BindingExpertActivity.class.getName(), bind.getComponent().getClassName());
			assertEquals(host.getString(R.string.prvivate_doctor), bind.getStringExtra("title"));
			assertEquals(BindingExpertActivity.class.getName(), opens(host, R.id.outpatient_appointment_layout));
			assertEquals(HealthRecordsActivity.class.getName(), opens(host, R.id.health_records));
			assertEquals(ExpertsOrumActivity.class.getName(), opens(host, R.id.experts_orum));
			assertEquals(ClinicActivity.class.getName(), opens(host, R.id.clinic_layout));
			assertEquals(MedicationManagementActivity.class.getName(), opens(host, R.id.doctor_followed));

			// bound through a doctor's card: the home page shows and keeps the doctor's clinic
			m.call("POST", "/api/v4/myself/bind_doctor", "{\"busicard_sn\":\"BC0001\"}");
			// Signing in again re-fetches packed_info and rewrites the local user row, so the next
			// host sees the binding. The new instance is not kept; m is only used for its user's
			// patient id afterwards.
			new Member(server);
			final FrameActivity bound = host();
			final ViewPager adv2 = (ViewPager) bound.findViewById(R.id.adv);
			// The clinic row appearing in the database shows that the bound data has loaded, so
			// the card can be read safely afterwards.
			Member.await(() -> ClinicDBHelper.getClinic(m.user.patientId, bound) != null);
			View card2 = ((AdvAdapter) adv2.getAdapter()).getInitView();
			assertEquals("城东糖尿病云诊所", ((TextView) card2.findViewById(R.id.clinic_name)).getText().toString());
			assertEquals("城东人民医院", ((TextView) card2.findViewById(R.id.clinic_hospital)).getText().toString());
			// With a clinic the default image is hidden, and the two entries that led to binding
			// now open the consultation and appointment screens.
			assertEquals(View.GONE, card2.findViewById(R.id.clinic_default_img).getVisibility());
			assertEquals(ConsultationActivity.class.getName(), opens(bound, R.id.prvivate_doctor_layout));
			assertEquals(OutpatientAppointmentActivity.class.getName(), opens(bound, R.id.outpatient_appointment_layout));
		} finally {
			server.stop();
		}
	}
}
