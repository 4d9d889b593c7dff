/*
 * Robolectric tests drive the app's monitor and device screens against a local ServerStub. Each
 * test starts the stub on port 0 so the system picks a free port, calls pointApp, signs in, and
 * stops the stub in a finally block. A flow moves between screens by taking the intent the current
 * screen started (via next) and building the target activity from it. Activity results are handed
 * back by hand through shadowOf(...).receiveResult. Checks read both the stub's stored user state
 * (user.object, user.list) and the app's local database helpers.
 */
package com.garlalin.health;

import static com.garlalin.health.HealthSupport.next;
import static com.garlalin.health.HealthSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.AddBloodPressureActivity;
import com.garlalin.activity.BarcodeInputActivity;
import com.garlalin.activity.DeviceBindActivity;
import com.garlalin.activity.DeviceBindPreActivity;
import com.garlalin.activity.MonitorListActivity;
import com.garlalin.activity.MonitorProgramListActivity;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.bean.WellnessMonitorsInfo;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.WellnessMonitorsDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.garlalin.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Monitors and devices: bind a meter by a serial typed in (DeviceBindPreActivity -> CaptureActivity
 * -> BarcodeInputActivity -> wellness/bind_device), the devices list with its "add"
 * (DeviceBindActivity: wellness/devices_and_records, wellness/bind_sn_device), remove and add a
 * monitoring item (MonitorListActivity: wellness/monitors, remove_monitor, add_monitor) and switch a
 * wellness monitor (MonitorProgramListActivity: wellness/update_wellness_monitors).
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	/** Goes from a screen's scan request through the capture screen's manual entry with serial. */
	private static void typeSerial(Activity from, String serial) {
		// next takes the intent the calling screen started for CaptureActivity; the capture screen
		// must have been asked for a device scan.
		Intent capture = next(from, CaptureActivity.class);
		assertEquals("device", capture.getStringExtra("scan_type"));
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		// The manual-entry button on the capture screen is the way this helper reaches
		// BarcodeInputActivity without a camera.
		cap.findViewById(R.id.input_code).performClick();
		Intent inputIntent = next(cap, BarcodeInputActivity.class);
		BarcodeInputActivity input = Robolectric.buildActivity(BarcodeInputActivity.class, inputIntent).setup().get();
		((EditText) input.findViewById(R.id.barcode_input_content)).setText(serial);
		input.findViewById(R.id.ok).performClick();
		// Confirming the typed serial must finish the input screen, or there is no result to pass
		// back.
		assertTrue(input.isFinishing());
		// Robolectric does not deliver activity results by itself, so each result is passed back
		// innermost first: input to capture here, then capture to the caller below.
		shadowOf(cap).receiveResult(inputIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertTrue(cap.isFinishing());
		shadowOf(from).receiveResult(capture, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}

	@Test
	public void bindPressureMeterBySerialTypedIn() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// The bind screen is opened directly with device_class_id 1. The checks below look
			// under the hypertension entry in both the stub and the local list.
			final DeviceBindPreActivity pre = Robolectric.buildActivity(DeviceBindPreActivity.class,
					new Intent().putExtra("device_class_id", 1)).setup().get();
			pre.findViewById(R.id.bind_device_btn).performClick();
			typeSerial(pre, "F000000000000011");
			// Binding involves a server round trip, so the test waits for the screen to finish
			// before reading its result code.
			waitFor(() -> pre.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());
			assertEquals("F000000000000011",
					user.object("devices").getAsJsonObject("hypertension").get("device_sn").getAsString());
			// The loop keeps the last hypertension row. If none exists, meter stays null and the
			// next check throws NullPointerException, failing the test.
			MonitorInfo meter = null;
			for (MonitorInfo m : MonitorDBHelper.getBindedMonitorList(user.patientId, pre)) {
				if ("hypertension".equals(m.getMonitor_type())) {
					meter = m;
				}
			}
			assertEquals("F000000000000011", meter.getDevice_sn());
		} finally {
			server.stop();
		}
	}

	@Test
	public void eachDeviceCardOpensItsOwnBindScreen() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric
					.buildActivity(MainActivity.class, new Intent().putExtra("init_tag", 2)).setup();
			MainActivity main = screen.get();
			// The main screen syncs monitors into the local table; the test waits until exactly 5
			// rows are stored before touching the cards.
			waitFor(() -> MonitorDBHelper.getMonitorList(user.patientId, main).size() == 5);
			screen.pause().resume(); // back on the health tab: the cards of the monitors kept
			android.view.View health = main.getSupportFragmentManager().findFragmentByTag("examination_frag").getView();
			// Each pair holds a card's button id and the title string that card's bind screen must
			// show.
			int[][] cards = { { R.id.add_glucose_device, R.string.bind_glucose_title },
					{ R.id.add_pressure_device, R.string.bind_blood_pressure_title } };
			for (int[] card : cards) {
				// Started intents are cleared before each click, so next returns the screen opened
				// by this card rather than one from the previous pass.
				HealthSupport.clearStarted();
				health.findViewById(card[0]).performClick();
				DeviceBindPreActivity pre = Robolectric.buildActivity(DeviceBindPreActivity.class,
						next(main, DeviceBindPreActivity.class)).setup().get();
				assertEquals(main.getString(card[1]),
						((android.widget.TextView) pre.findViewById(R.id.device_bind_title)).getText().toString());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void devicesListAddsADeviceBySerial() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			final DeviceBindActivity devices = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
			final ListView list = (ListView) devices.findViewById(R.id.device_list);
			// The wait is on the local monitor table, not the list. The list must still be empty,
			// because monitors can be synced while no device is bound.
			waitFor(() -> MonitorDBHelper.getMonitorList(user.patientId, devices).size() > 0);
			assertEquals(0, list.getAdapter().getCount());

			devices.findViewById(R.id.right_btn).performClick();
			typeSerial(devices, "F000000000000001");
			// After typeSerial the bound device arrives asynchronously, so the adapter is polled
			// until it has a row.
			waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("glucose", ((MonitorInfo) list.getAdapter().getItem(0)).getMonitor_type());
			assertEquals("F000000000000001", ((MonitorInfo) list.getAdapter().getItem(0)).getDevice_sn());
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns the index of the first row whose monitor type matches, or -1. Callers pass the index
	 * straight to getItem, so a missing type makes the test fail there.
	 */
	private static int row(ListAdapter adapter, String type) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (type.equals(((MonitorInfo) adapter.getItem(i)).getMonitor_type())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void removeAndAddAMonitoringItem() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			final MonitorListActivity first = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
			final ListView list = (ListView) first.findViewById(R.id.monitor_list);
			waitFor(() -> list.getAdapter().getCount() > 0);
			int i = row(list.getAdapter(), "blood_fat");
			assertTrue(((MonitorInfo) list.getAdapter().getItem(i)).isAdded());
			// getView with a null convertView builds a fresh row for item i. Its stop_monitor
			// control acts on that item as if tapped in the list.
			list.getAdapter().getView(i, null, list).findViewById(R.id.stop_monitor).performClick();
			// Removing an added item shows a confirmation dialog. Adding one back, in the second
			// half, is done with no dialog.
			Dialog confirm = ShadowDialog.getLatestDialog();
			confirm.findViewById(R.id.ok).performClick();
			waitFor(() -> first.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
			// The stub records a removed item as false under monitors_added, not by deleting the
			// key.
			assertFalse(user.object("monitors_added").get("blood_fat").getAsBoolean());

			// A new activity is built so the list reflects the state after removal instead of the
			// first screen's cached rows.
			final MonitorListActivity second = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
			final ListView list2 = (ListView) second.findViewById(R.id.monitor_list);
			waitFor(() -> list2.getAdapter().getCount() > 0);
			i = row(list2.getAdapter(), "blood_fat");
			assertFalse(((MonitorInfo) list2.getAdapter().getItem(i)).isAdded());
			list2.getAdapter().getView(i, null, list2).findViewById(R.id.stop_monitor).performClick();
			waitFor(() -> second.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
			List<MonitorInfo> kept = MonitorDBHelper.getMonitorList(user.patientId, second);
			boolean lipid = false;
			// The |= keeps lipid true once any kept row is blood_fat, so the order of rows does
			// not matter.
			for (MonitorInfo m : kept) {
				lipid |= "blood_fat".equals(m.getMonitor_type());
			}
			assertTrue(lipid);
		} finally {
			server.stop();
		}
	}

	@Test
	public void switchAWellnessMonitorOff() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// The local table is seeded with one open, editable monitor, so the screen shows
			// exactly one row without syncing from the server.
			WellnessMonitorsInfo glucose = new WellnessMonitorsInfo();
			glucose.setName("血糖监测");
			glucose.setSlug("glucose");
			glucose.setOpen(true);
			glucose.setEditable(true);
			WellnessMonitorsDBHelper.insertOrUpdateWellnessMonitor(user.patientId, RuntimeEnvironment.getApplication(), glucose);
			MonitorProgramListActivity screen = Robolectric.buildActivity(MonitorProgramListActivity.class).setup().get();
			final ListView list = (ListView) screen.findViewById(R.id.monitor_list);
			assertEquals(1, list.getAdapter().getCount());
			list.getAdapter().getView(0, null, list).findViewById(R.id.stop_monitor).performClick();
			// The stub only gains the glucose key once the switch request arrives, so the wait is
			// on presence before the value is read.
			waitFor(() -> user.object("wellness_monitors").has("glucose"));
			assertFalse(user.object("wellness_monitors").get("glucose").getAsBoolean());
			// The adapter item flips to closed separately from the server write, so it is polled
			// on its own.
			waitFor(() -> !((WellnessMonitorsInfo) list.getAdapter().getItem(0)).isOpen());
			assertFalse(((WellnessMonitorsInfo) list.getAdapter().getItem(0)).isOpen());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aSwitchTheServerFailsWithAPlainErrorPageGoesBack() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		// A second HTTP server on loopback, port 0, answers every path with status 502 and an HTML
		// body instead of the stub's responses.
		com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		try {
			Store.User user = HealthSupport.signIn(server);
			WellnessMonitorsInfo glucose = new WellnessMonitorsInfo();
			glucose.setSlug("glucose");
			glucose.setOpen(true);
			glucose.setEditable(true);
			WellnessMonitorsDBHelper.insertOrUpdateWellnessMonitor(user.patientId, RuntimeEnvironment.getApplication(), glucose);
			MonitorProgramListActivity screen = Robolectric.buildActivity(MonitorProgramListActivity.class).setup().get();
			ListView list = (ListView) screen.findViewById(R.id.monitor_list);
			com.garlalin.view.MySlipSwitch slip = (com.garlalin.view.MySlipSwitch) list.getAdapter().getView(0, null, list)
					.findViewById(R.id.stop_monitor);
			// The server property is changed only after the screen and its row are built, so the
			// switch click is the first action made while it points at the gateway.
			System.setProperty(com.garlalin.https.HttpsUtils.SERVER_PROPERTY,
					"http://127.0.0.1:" + gateway.getAddress().getPort());
			slip.performClick();
			// The switch turns off at once, before any response.
			assertFalse(slip.getSwitchState());
			// After the failing reply the switch returns to on, and the adapter item stays open.
			waitFor(() -> slip.getSwitchState());
			assertTrue(slip.getSwitchState());
			assertTrue(((WellnessMonitorsInfo) list.getAdapter().getItem(0)).isOpen());
		} finally {
			// The property is cleared along with stopping both servers, so later tests are not
			// sent to the closed gateway.
			server.stop();
			gateway.stop(0);
			System.clearProperty(com.garlalin.https.HttpsUtils.SERVER_PROPERTY);
		}
	}

	/**
	 * Depth-first search for the first TextView with the given id. A view with that id that is not
	 * a TextView is skipped and its children are still searched. Returns null when nothing
	 * matches.
	 */
	private static android.widget.TextView find(android.view.View v, int id) {
		if (v.getId() == id && v instanceof android.widget.TextView) {
			return (android.widget.TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.TextView t = find(((android.view.ViewGroup) v).getChildAt(i), id);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void dashboardShowsTheLastMeasurement() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get();
			((EditText) add.findViewById(R.id.sbp)).setText("128");
			((EditText) add.findViewById(R.id.dbp)).setText("84");
			// Saving posts the reading; the wait is on the stub's hypertension list receiving at
			// least one entry.
			add.findViewById(R.id.right_btn).performClick();
			waitFor(() -> user.list("hypertension").size() > 0);

			org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric
					.buildActivity(MainActivity.class, new Intent().putExtra("init_tag", 2)).setup();
			// The dashboard needs synced monitors first; the wait is on the local monitor table
			// being non-empty.
			waitFor(() -> MonitorDBHelper.getMonitorList(user.patientId, main.get()).size() > 0);
			// the dashboard is rebuilt from the synced monitors when the user comes back to it
			main.pause().resume();
			final android.support.v4.app.Fragment health = main.get().getSupportFragmentManager()
					.findFragmentByTag("examination_frag");
			android.widget.TextView value = find(health.getView(), R.id.pressure_value);
			// The value is systolic and diastolic joined by a slash: entries 128 and 84 give
			// "128/84".
			assertEquals("128/84", value.getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void oldMeasurementTabBindsAMeter() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			final com.garlalin.FrameActivity host = Robolectric.buildActivity(com.garlalin.FrameActivity.class).setup().get();
			final com.garlalin.fragment.MeasurementFragment tab = new com.garlalin.fragment.MeasurementFragment();
			// MeasurementFragment is hosted in FrameActivity's frame_content container rather than
			// reached through a menu.
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, tab).commit();
			waitFor(() -> tab.getView() != null);
			final android.view.View unbound = tab.getView().findViewById(R.id.unbound_device_layout);
			final android.view.View bound = tab.getView().findViewById(R.id.bound_device_layout);
			// The short sleep followed by idling the main looper lets pending work post to the UI
			// before the unbound layout is checked.
			Thread.sleep(300);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			assertEquals(android.view.View.VISIBLE, unbound.getVisibility());

			HealthSupport.clearStarted();
			tab.getView().findViewById(R.id.scan_qr_code).performClick();
			// Here the scan button opens a dialog whose input_code opens BarcodeInputActivity
			// directly, skipping CaptureActivity, so typeSerial cannot be reused.
			ShadowDialog.getLatestDialog().findViewById(R.id.input_code).performClick();
			Intent inputIntent = next(host, BarcodeInputActivity.class);
			BarcodeInputActivity input = Robolectric.buildActivity(BarcodeInputActivity.class, inputIntent).setup().get();
			((EditText) input.findViewById(R.id.barcode_input_content)).setText("F000000000000001");
			input.findViewById(R.id.ok).performClick();
			// The typed serial goes straight back to the host activity, which passes it on to the
			// tab.
			shadowOf(host).receiveResult(inputIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
			waitFor(() -> bound.getVisibility() == android.view.View.VISIBLE);
			assertEquals(android.view.View.VISIBLE, bound.getVisibility());
			// Binding swaps the layouts: the bound one becomes visible and the unbound one is
			// removed with GONE.
			assertEquals(android.view.View.GONE, unbound.getVisibility());
			// The stub stores the serial under the glucose entry of devices.
			assertEquals("F000000000000001",
					user.object("devices").getAsJsonObject("glucose").get("device_sn").getAsString());
			// The local device table must hold exactly one device, with the typed serial and the
			// meter name shown below.
			List<com.garlalin.bean.DeviceInfo> stored = com.garlalin.database.DeviceDBHelper.getDeviceList(user.patientId, host);
			assertEquals(1, stored.size());
			assertEquals("F000000000000001", stored.get(0).getSn());
			assertEquals("血糖仪", stored.get(0).getName());
		} finally {
			server.stop();
		}
	}
}
