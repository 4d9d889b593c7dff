/*
 * Drives the clinic search by area against a local ServerStub. A signed-in user opens the search
 * screen for area 2, and the test waits until the clinic list matches. It then taps the area
 * selector, checks that the area picker is started, and plays a picked area back as the picker's
 * result. Finally it waits for that area's clinics and checks the selector's label. waitFor polls
 * shown, which reads the clinic names from the list's adapter, so each assertion compares a whole
 * ordered list of names.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.AreaActivity;
import com.garlalin.activity.AreaSearchActivity;
import com.garlalin.adapter.AreaClinicAdapter;
import com.garlalin.bean.AreaInfo;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Find clinics by area: the area's clinics are listed, and picking another area lists its own. */
@RunWith(RobolectricTestRunner.class)
public class ClinicAreaTest {

	@Test
	public void listsTheClinicsOfTheAreaAndOfTheAreaPicked() throws Exception {
		// The stub is stopped in the finally block so a failed assertion still shuts it down
		// before the next test.
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// Constructed only for its side effect of signing in; the instance itself is never
			// used.
			new SignedIn(server, "default_binded");
			AreaSearchActivity search = Robolectric.buildActivity(AreaSearchActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AreaSearchActivity.class).putExtra("area", 2))
					.setup().get();
			waitFor(search, Arrays.asList("城西高血压云诊所"));

			search.findViewById(R.id.all_area).performClick();
			// The click must start the picker rather than refresh the list. receiveResult below
			// replays the picker's answer into the search screen's result handling.
			Intent pick = shadowOf(search).getNextStartedActivity();
			assertEquals(AreaActivity.class.getName(), pick.getComponent().getClassName());
			AreaInfo east = new AreaInfo();
			east.setId(1);
			east.setName("城东区");
			shadowOf(search).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("area", east));
			waitFor(search, Arrays.asList("城东糖尿病云诊所"));
			assertEquals("城东区", ((TextView) search.findViewById(R.id.all_area)).getText().toString());
		} finally {
			server.stop();
		}
	}

	private static void waitFor(AreaSearchActivity search, List<String> names) throws InterruptedException {
		// Polls up to 100 times with 50 ms sleeps, about five seconds. The main looper is drained
		// each round so callbacks posted after the server reply run. If the list never matches,
		// the assertion below reports the last list seen.
		for (int i = 0; i < 100 && !names.equals(shown(search)); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(names, shown(search));
	}

	private static List<String> shown(AreaSearchActivity search) {
		ListAdapter a = ((ListView) search.findViewById(R.id.listview_expert)).getAdapter();
		// When the list has header or footer views, ListView wraps the adapter in
		// HeaderViewListAdapter. Unwrapping reaches the AreaClinicAdapter, so indexes count
		// clinics only.
		AreaClinicAdapter clinics = (AreaClinicAdapter) (a instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < clinics.getCount(); i++) {
			names.add(clinics.getItem(i).getName());
		}
		return names;
	}
}
