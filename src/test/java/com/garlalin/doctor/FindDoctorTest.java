/*
 * Checks the ways to find a doctor: the first-rate grid, a department's doctor list, the search by
 * clinic or hospital that opens the unbound profile, and that profile's booking button. Before
 * each test a fresh server is started and a real_binded user signed in, and after each test the
 * server is stopped. The screens load asynchronously, so each test polls with SignedIn.waitFor
 * before it asserts.
 */
package com.garlalin.doctor;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.DepartmentListActivity;
import com.garlalin.activity.LookForDocActivity;
import com.garlalin.activity.SearchHomeActivity;
import com.garlalin.activity.UnbindDoctorProfileActivity;
import com.garlalin.adapter.GeneralSearchAdapter;
import com.garlalin.adapter.ThreeClassAdapter;
import com.garlalin.adapter.ThreeDoctorAdapter;
import com.garlalin.server.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Find a doctor: the first-rate grid, a department's doctors and the search by name, clinic or hospital. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

	/**
	 * Set in signIn and stopped in stop, so each test gets its own server and seeded data.
	 */
	private ServerStub server;

	@Before
	public void signIn() throws Exception {
		server = new ServerStub().start(0).pointApp();
		new SignedIn(server, "real_binded");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void firstRateDoctorsShowThreeARow() throws Exception {
		LookForDocActivity look = Robolectric.buildActivity(LookForDocActivity.class).setup().get();
		// The ListView wraps its adapter in a HeaderViewListAdapter when it has headers or
		// footers, so it is unwrapped to reach the typed adapter.
		ThreeDoctorAdapter grid = (ThreeDoctorAdapter) unwrap(((ListView) look.findViewById(R.id.listview_three)).getAdapter());
		// One row holds three doctors, so a count of 1 covers doctors 1 to 3, with the first in
		// doctor1 and the third in doctor3.
		SignedIn.waitFor("the grid fills", () -> grid.getCount() == 1);
		assertEquals("李华", grid.getItem(0).getDoctor1().getName());
		assertEquals("陈刚", grid.getItem(0).getDoctor3().getName());
		assertEquals("城西高血压云诊所", grid.getItem(0).getDoctor3().getClinic_name());
	}

	@Test
	public void aDepartmentListsItsDoctors() throws Exception {
		DepartmentListActivity list = Robolectric.buildActivity(DepartmentListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DepartmentListActivity.class)
						.putExtra("department_id", 2).putExtra("department_name", "心内科")).setup().get();
		ThreeClassAdapter doctors = (ThreeClassAdapter) unwrap(((ListView) list.findViewById(R.id.listview_doctor)).getAdapter());
		SignedIn.waitFor("the department's doctors show", () -> doctors.getCount() == 1);
		assertEquals("陈刚", doctors.getItem(0).getName());
	}

	@Test
	public void searchByClinicNameFindsItsDoctorAndOpensTheProfile() throws Exception {
		SearchHomeActivity search = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
		((EditText) search.findViewById(R.id.query)).setText("城西");
		search.findViewById(R.id.search).performClick();
		ExpandableListView results = (ExpandableListView) search.findViewById(R.id.patient_list);
		SignedIn.waitFor("the results show", () -> results.getExpandableListAdapter() != null
				&& results.getExpandableListAdapter().getGroupCount() > 0);
		GeneralSearchAdapter groups = (GeneralSearchAdapter) results.getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		// Results are grouped by the field that matched, here clinic_name first and then
		// doctor_hospital.
		assertEquals("clinic_name", groups.getGroup(0));
		assertEquals("陈刚", groups.getChild(0, 0).getName());
		assertEquals("doctor_hospital", groups.getGroup(1));

		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		// Flat position 1 is the row right after group 0's header, taken here as its first child,
		// 陈刚.
		results.performItemClick(null, 1, groups.getChildId(0, 0));
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(UnbindDoctorProfileActivity.class.getName(), open.getComponent().getClassName());
		// The search result opens the unbound profile with doctor 3's id.
		assertEquals(3, open.getIntExtra("doctor_id", 0));
	}

	@Test
	public void aSeededDoctorsProfileOffersBooking() throws Exception {
		// Only the doctor id is passed, so the profile has to load its price from the server.
		UnbindDoctorProfileActivity profile = Robolectric.buildActivity(UnbindDoctorProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UnbindDoctorProfileActivity.class).putExtra("doctor_id", 1))
				.setup().get();
		android.widget.TextView price = (android.widget.TextView) profile.findViewById(R.id.graphic_consultation_price);
		SignedIn.waitFor("the profile loads", () -> "30.0元/次".equals(price.getText().toString()));
		assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.appointment).getVisibility());
	}

	/**
	 * Returns the adapter inside a HeaderViewListAdapter, or a itself when it is not wrapped.
	 */
	private static ListAdapter unwrap(ListAdapter a) {
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
