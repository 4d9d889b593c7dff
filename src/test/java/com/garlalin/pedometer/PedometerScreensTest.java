/*
 * Robolectric tests that drive the pedometer's settings, target, body-parameter, history and share
 * screens against a ServerStub. Before each test the stub is started and pointed to by the app,
 * and a user from its store is written into the "androidClient" preferences as the logged-in user.
 * Screens are reached by clicking their buttons and opening the intent each click started through
 * open. Results are checked in today's database record, preferences, toasts, dialogs and list
 * rows. Work that finishes later is awaited with waitFor, which polls while draining the main
 * looper.
 */
package com.garlalin.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.activity.PedometerPhysicalParamActivity;
import com.garlalin.activity.PedometerSettingActivity;
import com.garlalin.activity.PedometerSettingTargetActivity;
import com.garlalin.activity.PedometerShareActivity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.garlalin.tool.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The pedometer's other screens: settings (switch, target), body parameters, the history tab of
 * uploaded step records, and sharing today's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerScreensTest {

	/**
	 * New for every test: logIn sets these and stop shuts the server down, so no test sees
	 * another's server or user.
	 */
	private ServerStub server;
	private Store.User user;
	private android.app.Application app;

	@Before
	public void logIn() throws Exception {
		server = new ServerStub().start(0).pointApp();
		app = RuntimeEnvironment.getApplication();
		// The phone number must belong to a user the stub's store already holds; its ids, token
		// and number fill the preferences below.
		user = server.store().userByPhone("13800138000");
		// commit writes synchronously, so the login values are stored before any activity is built
		// and reads them.
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId)
				.putString("token", server.store().issueToken(user))
				.putString("phone_number", user.mobileNum).commit();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper after each sleep so
	 * posted callbacks run; on timeout it just returns, so callers assert afterwards.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Fails unless the intent exists and names type, then builds that activity with the intent and
	 * runs setup (create through resume) so the screen sees the caller's extras.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Reads today's pedometer record for the logged-in patient from the database, so assertions
	 * see what the screens stored rather than what they show.
	 */
	private PedometerUserProfileInfo today() {
		return PedometerUserDBHelper.getUserCurrentDayRecord(user.patientId, app);
	}

	@Test
	public void setTheTargetAndSwitchCountingOff() throws Exception {
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		assertTrue(today().isPedometer_switch());
		pedometer.findViewById(R.id.right_btn).performClick();
		Intent next = null;
		// Setup may start other activities too, so started intents are popped until the settings
		// screen's; if none matches, next ends null and open fails.
		while ((next = shadowOf(pedometer).getNextStartedActivity()) != null
				&& !next.getComponent().getClassName().equals(PedometerSettingActivity.class.getName())) {
		}
		PedometerSettingActivity settings = open(PedometerSettingActivity.class, next);

		settings.findViewById(R.id.set_target).performClick();
		PedometerSettingTargetActivity target = open(PedometerSettingTargetActivity.class,
				shadowOf(settings).getNextStartedActivity());
		EditText steps = (EditText) target.findViewById(R.id.target_step);
		// A target of 0 is refused with a toast and nothing is started.
		steps.setText("0");
		target.findViewById(R.id.right_btn).performClick();
		assertEquals("请填写目标步数", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		steps.setText("8000");
		target.findViewById(R.id.right_btn).performClick();
		// A valid target returns to PedometerActivity and is stored both in today's record and in
		// preferences under a key ending in the patient id.
		assertEquals(PedometerActivity.class.getName(),
				shadowOf(target).getNextStartedActivity().getComponent().getClassName());
		assertEquals("8000", today().getTarget_footsteps());
		assertEquals("8000", app.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getString("pedometer_target_step" + user.patientId, null));

		// 关闭计步：确认后今天的记录不再计步
		settings.findViewById(R.id.pedometer_toggle).performClick();
		// The toggle asks for confirmation in a dialog; only clicking its ok view turns counting
		// off in today's record.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getWindow().findViewById(R.id.ok).performClick();
		assertFalse(today().isPedometer_switch());
		// The back button leaves settings by starting PedometerActivity.
		settings.findViewById(R.id.left_btn).performClick();
		assertEquals(PedometerActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstOpenOfTheDayShowsTheSavedTarget() throws Exception {
		// A target saved in preferences before the screen opens is copied into today's new record
		// on the first open of the day.
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putString("pedometer_target_step" + user.patientId, "8000").commit();
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		assertEquals("8000", today().getTarget_footsteps());
		// downText is a private field of CircleBarView, so it is read by reflection; it holds the
		// target label the ring view was given.
		java.lang.reflect.Field down = com.garlalin.view.CircleBarView.class.getDeclaredField("downText");
		down.setAccessible(true);
		assertEquals("目标:8000步", down.get(pedometer.findViewById(R.id.pedometer_progress)));
	}

	@Test
	public void enterBodyParametersForStepCounting() throws Exception {
		// PedometerActivity is set up first so today's record exists before the parameter screen
		// saves into it.
		Robolectric.buildActivity(PedometerActivity.class).setup();
		PedometerPhysicalParamActivity params = Robolectric.buildActivity(PedometerPhysicalParamActivity.class).setup().get();
		((EditText) params.findViewById(R.id.pedometer_height)).setText("");
		// An empty height is refused with a toast and nothing is saved.
		params.findViewById(R.id.right_btn).performClick();
		assertEquals("请填写身高", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) params.findViewById(R.id.pedometer_height)).setText("168");
		((EditText) params.findViewById(R.id.pedometer_weight)).setText("58.5");
		((EditText) params.findViewById(R.id.target_step)).setText("7000");
		params.findViewById(R.id.right_btn).performClick();
		assertEquals(PedometerActivity.class.getName(),
				shadowOf(params).getNextStartedActivity().getComponent().getClassName());
		PedometerUserProfileInfo info = today();
		// Height and weight are stored as strings, so they are parsed and compared with a delta of
		// 0.
		assertEquals(168.0, Double.parseDouble(info.getHeight()), 0);
		assertEquals(58.5, Double.parseDouble(info.getWeight()), 0);
		assertEquals("7000", info.getTarget_footsteps());
	}

	@Test
	public void browseUploadedStepsInTheHistoryTab() throws Exception {
		// Start of today in seconds; records are seeded 1, 2 and 3 days back, e.g. i = 2 gives
		// 2000 steps, 81.0 calories and 1.4 distance.
		long day = DateUtil.getTimesmorningInMillis() / 1000;
		for (int i = 1; i <= 3; i++) {
			// Rows added to the stub user's step_records list are what the server hands back to
			// the history tab.
			user.list("step_records").add(Json.obj("timestamp", day - i * 86400L, "steps", 1000 * i, "calories", 40.5 * i,
					"distance", 0.7 * i));
		}
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		((android.widget.RadioButton) pedometer.findViewById(R.id.radio_table)).performClick();
		// Runs whatever the radio click posted to the main looper before the list is looked up.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) pedometer.findViewById(R.id.listview);
		assertNotNull(list);
		// Waits until the adapter exists and holds exactly the three seeded rows, header and
		// footer views not counted.
		waitFor(() -> list.getAdapter() != null && rows(list) == 3);
		assertEquals(3, rows(list));
		ListAdapter adapter = list.getAdapter();
		// Asks for the first data row, which sits after any header views.
		android.view.View first = adapter.getView(list.getHeaderViewsCount(), null, list);
		// 新的在前
		assertEquals("1000", ((TextView) first.findViewById(R.id.tex_name)).getText().toString());
		// Newest first: the first row is yesterday's with 1000 steps, and its date is the day
		// formatted from milliseconds.
		assertEquals(DateUtil.stamp2CnYMD((day - 86400L) * 1000L),
				((TextView) first.findViewById(R.id.tex_time)).getText().toString());
	}

	@Test
	public void shareTodaysSteps() throws Exception {
		// A named profile for the same patient is put in the local database so the share screen
		// can show that name.
		UserProfileInfo me = new UserProfileInfo();
		me.setPatient_id(user.patientId);
		me.setName("张三");
		UserDBHelper.insertUser(me, app);
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		PedometerUserProfileInfo info = today();
		// Today's step count is set to 3000 directly in the database after the screen is open.
		info.setCurrent_setp(3000);
		PedometerUserDBHelper.updateUser(info, app);
		// Empties the queue of started intents so the one read after the share click is the share
		// screen's.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		pedometer.findViewById(R.id.share).performClick();
		PedometerShareActivity share = open(PedometerShareActivity.class, shadowOf(pedometer).getNextStartedActivity());
		assertEquals("张三", ((TextView) share.findViewById(R.id.name)).getText().toString());

		// The share intent is not there at once, so the loop polls up to 100 times, 20 ms apart,
		// idling the main looper, for an activity started for result.
		share.findViewById(R.id.right_btn).performClick();
		Intent toShare = null;
		for (int i = 0; i < 100 && toShare == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(share).getNextStartedActivityForResult();
			toShare = started == null ? null : started.intent;
		}
		assertNotNull(toShare);
		assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
		ShareMessage msg = (ShareMessage) toShare.getParcelableExtra("SHARE_MSG");
		assertEquals("今日跑步数据", msg.getTitle());
		assertEquals(1, msg.getType());
		// The message points to an image file that must already exist on disk.
		assertTrue(new java.io.File(msg.getImg_local_url()).isFile());
	}

	/**
	 * Counts data rows only, e.g. an adapter count of 4 with one header and no footer gives 4 - 1
	 * - 0 = 3.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
