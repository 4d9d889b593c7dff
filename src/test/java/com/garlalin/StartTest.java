/*
 * Checks MainActivity's start from the launcher against ServerStub. logIn signs the seeded user in
 * through the real login screen, reading the SMS code back from the server, and leaves the patient
 * id in the app's shared preferences; launch then builds the manifest's launcher activity. The
 * tests cover sending a new user to login, the tabs, and the start-up sync filling the local
 * databases. They also cover the daily check-in bonus and the advert shown after half an hour in
 * the background.
 */
package com.garlalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlalin.activity.AdvertActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.LoginWellcomeActivity;
import com.garlalin.bean.AdvertInfo;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.database.AdvertDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start from the launcher: MainActivity's tabs and the start-up sync for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String PHONE = "13800138000"; // the seeded account: clinic 1, doctors 1 and 2

	private ServerStub server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = new ServerStub().start(0).pointApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 100 times, 50 ms apart, running the main looper each time. On timeout it returns
	 * quietly and leaves the failure to the asserts that follow.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private SharedPreferences prefs() {
		// Must name the same preferences file the app writes, or every read here sees only
		// defaults.
		return app.getSharedPreferences("androidClient", 0);
	}

	/** Logs in on LoginActivity with the code the server made; returns the stored patient id. */
	private String logIn() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.login_input)).setText(PHONE);
		// Asks for an SMS code; the wait below ends once the server holds a code for the phone.
		login.findViewById(R.id.retry).performClick();
		await(() -> server.lastSmsCode(PHONE) != null);
		((EditText) login.findViewById(R.id.login_msg)).setText(server.lastSmsCode(PHONE));
		if (!login.findViewById(R.id.login_btn).isEnabled()) {
			((CheckBox) login.findViewById(R.id.check_agreement)).setChecked(true);
		}
		login.findViewById(R.id.login_btn).performClick();
		await(login::isFinishing);
		// The login screen is torn down and the screens it started are drained, so launch begins
		// from the stored user alone.
		screen.pause().stop().destroy();
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the screens the login opened: this test starts the launcher itself
		}
		String patientId = prefs().getString("patient_id", "");
		// A stored profile for the id shows that the login went through.
		assertNotNull(UserDBHelper.getUser(patientId, app));
		return patientId;
	}

	/** Starts the launcher activity as Android would. */
	private Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	private static void texts(View view, List<String> out) {
		// Unlike Start.print, empty texts count here, and a hidden layout does not hide its
		// children; only each TextView's own visibility is checked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void newUserIsSentFromTheLauncherToLogin() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		// With no stored user, MainActivity sends the user to login and finishes.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void storedUserGetsTheTabsAndTheStartUpSyncFillsTheLocalStore() throws Exception {
		String patientId = logIn();
		// a check-in already made today: this test is about the sync
		prefs().edit().putLong("check_in_time", System.currentTimeMillis()).commit();
		// Removed so that the wait below can only end once the start-up sync has written it again.
		prefs().edit().remove("mall_url").commit();

		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
		List<String> tabs = new ArrayList<String>();
		texts(main.findViewById(R.id.frame_tabs), tabs);
		assertTrue(tabs.toString(), tabs.containsAll(List.of("我的医生", "知识圈", "健康中心", "商城", "个人中心")));

		// Waits until every part of the sync has landed: the clinic, at least two doctors, the
		// monitors and the mall address.
		await(() -> ClinicDBHelper.getClinic(patientId, app) != null
				&& ExpertDBHelper.getExpertList(patientId, app).size() >= 2
				&& !MonitorDBHelper.getMonitorList(patientId, app).isEmpty()
				&& prefs().getString("mall_url", null) != null);

		ClinicInfo clinic = ClinicDBHelper.getClinic(patientId, app);
		assertNotNull("myself/packed_info gave no clinic", clinic);
		assertEquals("城东糖尿病云诊所", clinic.getName());
		List<String> doctors = new ArrayList<String>();
		for (ExpertInfo e : ExpertDBHelper.getExpertList(patientId, app)) {
			doctors.add(e.getName());
		}
		assertTrue(doctors.toString(), doctors.containsAll(List.of("李华", "赵敏")));
		List<MonitorInfo> monitors = MonitorDBHelper.getMonitorList(patientId, app);
		// Every seeded monitor comes through, no more and no fewer.
		assertEquals(server.store().seedArray("monitors").size(), monitors.size());
		assertEquals("https://work.medmall.example/mall", prefs().getString("mall_url", null));
	}

	@Test
	public void firstStartOfTheDayChecksInAndShowsThePoints() throws Exception {
		String patientId = logIn();
		// The points before launch, so the bonus is checked as a difference.
		int before = server.store().userByPatientId(patientId).point;

		Activity main = launch();
		// Waits for MainActivity to start the check-in screen by itself; nothing is clicked.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("no check-in screen", next);
		assertEquals(LoginWellcomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("points", 0)); // the first day of a run
		assertEquals(1, next.getIntExtra("duration", 0));
		// The server booked the five points, and check_in_time marks the day as done.
		assertEquals(before + 5, server.store().userByPatientId(patientId).point);
		assertTrue(prefs().getLong("check_in_time", 0) > 0);

		// the welcome screen shows the bonus; OK fetches the balance into the stored profile
		LoginWellcomeActivity welcome = Robolectric.buildActivity(LoginWellcomeActivity.class, next).setup().get();
		assertEquals("+5", ((TextView) welcome.findViewById(R.id.points)).getText().toString());
		assertEquals("连续登录第1天", ((TextView) welcome.findViewById(R.id.duration)).getText().toString());
		welcome.findViewById(R.id.ok).performClick();
		await(welcome::isFinishing);
		assertTrue(welcome.isFinishing());
		// The local profile shows the new balance after OK has fetched it.
		assertEquals(before + 5, UserDBHelper.getUser(patientId, app).getPoint());

		// the same day again: no second bonus
		Activity again = launch();
		// A fixed wait, because an absent screen cannot be awaited; the looper runs for about half
		// a second before the check.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(before + 5, server.store().userByPatientId(patientId).point);
	}

	@Test
	public void backAfterHalfAnHourAwayShowsTheAdvert() throws Exception {
		String patientId = logIn();
		prefs().edit().putLong("check_in_time", System.currentTimeMillis()).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launch).setup();
		AdvertInfo splash = new AdvertInfo();
		splash.setType("cycle_splash_ad");
		splash.setPatient_id(patientId);
		// The splash advert must be stored before the app goes to the background, or the return
		// would have nothing to show.
		await(() -> AdvertDBHelper.query(app, splash).size() > 0);

		screen.pause().stop(); // home: the app goes to the background
		// 31 minutes away: the app reads the wall clock, so the recorded time moves back instead
		prefs().edit().putLong("ad_time", prefs().getLong("ad_time", 0) - Duration.ofMinutes(31).toMillis()).commit();
		// The restart path brings the screen back from the background, and the advert screen is
		// expected straight from it.
		screen.restart().start().resume();
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertNotNull("no advert", next);
		assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
	}
}
