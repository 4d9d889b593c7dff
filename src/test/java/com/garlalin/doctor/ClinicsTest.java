/*
 * Checks that the clinic, doctor, department and follow-up screens load their rows from the
 * ServerStub and open the right next screen. It also covers the customer-service call
 * confirmation, which needs no server. Each server test signs in, builds the activity and waits
 * with SignedIn.waitFor until rows reports the expected count. It then fires item clicks and
 * inspects the started intent. rows leaves out header and footer views, so the counts cover data
 * rows only.
 */
package com.garlalin.doctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.ClinicActivity;
import com.garlalin.activity.ClinicExpertPreviewActivity;
import com.garlalin.activity.ClinicExpertsListActivity;
import com.garlalin.activity.ClinicListActivity;
import com.garlalin.activity.CustomerServiceActivity;
import com.garlalin.activity.DepartmentHomeActivity;
import com.garlalin.activity.DepartmentListActivity;
import com.garlalin.activity.DoctorFollowedActivity;
import com.garlalin.activity.FamousDoctorActivity;
import com.garlalin.activity.OutpatientAppointmentActivity;
import com.garlalin.fragment.UnbindClinicFragment;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Clinics and their doctors, my clinic, famous doctors, departments, the follow-ups, and customer service. */
@RunWith(RobolectricTestRunner.class)
public class ClinicsTest {

	@Test
	public void clinicsListTheirDoctorsAndMyClinicShows() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new SignedIn(server, "real_binded");
			ClinicListActivity clinics = Robolectric.buildActivity(ClinicListActivity.class).setup().get();
			ListView list = (ListView) clinics.findViewById(R.id.clinic_list);
			// The count is polled because the clinics arrive from the server after setup returns.
			SignedIn.waitFor("the clinics show", () -> rows(list) == 2);
			// The listener is called directly, bypassing the view. Position 2 is expected to lead
			// to clinic_id 2 in the started intent.
			list.getOnItemClickListener().onItemClick(list, null, 2, 0);
			Intent open = shadowOf(clinics).getNextStartedActivity();
			assertEquals(ClinicExpertsListActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(2, open.getIntExtra("clinic_id", 0));

			ClinicExpertPreviewActivity preview = Robolectric.buildActivity(ClinicExpertPreviewActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ClinicExpertPreviewActivity.class).putExtra("clinic_id", 1))
					.setup().get();
			ListView doctors = (ListView) preview.findViewById(R.id.clinic_expert_list);
			// The clinic's doctors are expected to fill a single row.
			SignedIn.waitFor("the clinic's doctors show, four a row", () -> rows(doctors) == 1);
			ClinicActivity mine = Robolectric.buildActivity(ClinicActivity.class).setup().get();
			TextView name = (TextView) mine.findViewById(R.id.doctor_name);
			// The real_binded user's clinic name appears once its fetch completes.
			SignedIn.waitFor("my clinic shows", () -> "城东糖尿病云诊所".equals(name.getText().toString()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void famousDoctorsAndDepartmentsShow() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new SignedIn(server, "real_binded");
			FamousDoctorActivity famous = Robolectric.buildActivity(FamousDoctorActivity.class).setup().get();
			ListView list = (ListView) famous.findViewById(R.id.listview_three);
			// Two rows are expected for the famous doctors list.
			SignedIn.waitFor("the two VIP doctors show", () -> rows(list) == 2);

			DepartmentHomeActivity home = Robolectric.buildActivity(DepartmentHomeActivity.class).setup().get();
			ListView departments = (ListView) home.findViewById(R.id.listview_depart);
			SignedIn.waitFor("the departments show", () -> rows(departments) == 2);
			// Position 0 is expected to send the first department's name as department_name.
			departments.getOnItemClickListener().onItemClick(departments, null, 0, 0);
			Intent open = shadowOf(home).getNextStartedActivity();
			assertEquals(DepartmentListActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("内分泌科", open.getStringExtra("department_name"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void followUpsAndTheFollowUpDoctorsShow() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new SignedIn(server, "real_binded");
			DoctorFollowedActivity followed = Robolectric.buildActivity(DoctorFollowedActivity.class).setup().get();
			ListView list = (ListView) followed.findViewById(R.id.followed_list);
			SignedIn.waitFor("my two follow-ups show", () -> rows(list) == 2);

			OutpatientAppointmentActivity outpatient = Robolectric.buildActivity(OutpatientAppointmentActivity.class)
					.setup().get();
			ListView doctors = (ListView) outpatient.findViewById(R.id.doctor_list);
			// Three rows: the two doctors plus the customer service row.
			SignedIn.waitFor("my two doctors and the customer service show", () -> rows(doctors) == 3);
		} finally {
			server.stop();
		}
	}

	@Test
	public void customerServiceDialsAfterConfirming() {
		CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		service.findViewById(R.id.customer_service_phone_btn).performClick();
		// The confirmation dialog must be accepted before any call intent is started.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getWindow().findViewById(R.id.ok).performClick();
		Intent call = shadowOf(service).getNextStartedActivity();
		// ACTION_CALL places the call directly instead of opening the dialer with the number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-55550100", call.getDataString());
	}

	@Test
	public void clinicPageOfAnUnboundUserOpensInTheFrame() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// Uses the default_binded account, matching the unbound-user clinic page this test
			// opens.
			new SignedIn(server, "default_binded");
			FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			UnbindClinicFragment page = new UnbindClinicFragment();
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, page).commit();
			// The fragment transaction is only carried out when the main looper runs; without
			// this, getView returns nothing to search.
			ShadowLooper.idleMainLooper();
			assertEquals("我的医生", ((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
			ListView list = (ListView) page.getView().findViewById(R.id.clinic_list);
			// More than one row is required because the area row is part of the adapter's count
			// alongside the clinics.
			SignedIn.waitFor("the clinics show under the area row", () -> rows(list) > 1);
		} finally {
			server.stop();
		}
	}

	private static int rows(ListView view) {
		// A missing adapter counts as zero, so polling before the adapter is set simply keeps
		// waiting. Example: 4 adapter items with 1 header and 1 footer give 2 rows.
		return view.getAdapter() == null ? 0
				: view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}
}
