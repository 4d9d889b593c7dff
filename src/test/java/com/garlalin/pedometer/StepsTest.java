/*
 * Robolectric tests of step counting and of step upload, run against a ServerStub with the same
 * logged-in preferences as the other pedometer tests. The first test opens PedometerActivity, then
 * runs PedometerService itself with an accelerometer added to the shadow sensor manager, feeds a
 * synthetic walk to the listener the service registers and checks today's record and the points
 * text. The second writes yesterday's row straight into PedometerUserTable, opens MainActivity so
 * the upload runs, and checks the stub's step_records list, the reward on the pedometer screen and
 * that no row is left unuploaded.
 */
package com.garlalin.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.database.DBHelperUtil;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.listener.StepDetect;
import com.garlalin.server.PedometerService;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.garlalin.tool.DateUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Steps: walking fed to the pedometer service's accelerometer listener is counted into today's
 * record and shown in PedometerActivity's today tab; a past day's record is uploaded to
 * myself/step_records when MainActivity resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {

	private ServerStub server;
	private Store.User user;
	private Context app;

	@Before
	public void logIn() throws Exception {
		server = new ServerStub().start(0).pointApp();
		app = RuntimeEnvironment.getApplication();
		user = server.store().userByPhone("13800138000");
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
	 * Polls at most 100 times, 50 ms apart, idling the main looper each time; it does not fail on
	 * timeout, so the assertions after it decide.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void walkingIsCountedStoredAndShownInTodayTab() throws Exception {
		ActivityController<PedometerActivity> screen = Robolectric.buildActivity(PedometerActivity.class).setup();
		PedometerActivity activity = screen.get();
		// the today tab made today's record and asked for the counting service
		PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord(user.patientId, activity);
		assertNotNull(info);
		assertEquals(0, info.getCurrent_setp());
		assertEquals(PedometerService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSm = shadowOf(sm);
		// The accelerometer is added before the service starts so the service finds one to
		// register on.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSm.addSensor(accelerometer);
		// Robolectric only records services started from activities, so the service is created and
		// given a start command (flags 0, start id 1) here to run its start path.
		ServiceController<PedometerService> service = Robolectric.buildService(PedometerService.class).create()
				.startCommand(0, 1);
		// Registration may finish later, so this waits up to 100 times 20 ms for a listener to
		// appear.
		for (int i = 0; i < 100 && shadowSm.getListeners().isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertTrue(shadowSm.getListeners().get(0) instanceof StepDetect);

		// 60 s of walking at 2 steps a second, sampled every 20 ms
		for (int ms = 0; ms <= 60000; ms += 20) {
			// z swings from 3.8 to 15.8 around 9.8 at 2 cycles a second (period 500 ms), one peak
			// per step; 0 to 60000 ms in 20 ms steps gives 3001 samples and 120 cycles.
			float z = (float) (9.8 - 6 * Math.cos(2 * Math.PI * 2 * ms / 1000.0));
			// Sensor timestamps are in nanoseconds, so milliseconds are multiplied by 1,000,000.
			shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0.3f, 0.2f, z }).setTimestamp(ms * 1000000L).build());
		}
		int steps = PedometerUserDBHelper.getUserCurrentDayRecord(user.patientId, activity).getCurrent_setp();
		// About 120 peaks were fed; the window 115 to 121 allows a few steps more or less around
		// the start and end of the walk.
		assertTrue("steps " + steps, steps >= 115 && steps <= 121);

		TextView points = (TextView) activity.findViewById(R.id.today_pedometer_points);
		waitFor(() -> points.getText().length() > 0);
		// One point per full 100 steps by integer division, e.g. 118 steps gives 1 point.
		assertEquals("今天走路获得" + (steps / 100) + "积分", points.getText().toString());
		service.destroy();
		screen.pause();
	}

	@Test
	public void pastDaysAreUploadedWhenMainResumes() throws Exception {
		// The time DateUtil gives for this morning, minus 86,400,000 ms, so the row falls on
		// yesterday.
		long yesterday = DateUtil.getMornigEightInMillis() - 24 * 3600 * 1000L;
		ContentValues row = new ContentValues();
		row.put("patient_id", user.patientId);
		row.put("target_footsteps", "6000");
		row.put("pedometer_switch", 1);
		row.put("current_step", 4321);
		row.put("sport_date", yesterday);
		// is_upload 0 marks the row as not yet sent, which makes it a candidate for upload.
		row.put("is_upload", 0);
		row.put("distance", 3.1);
		row.put("calories", 120.5);
		row.put("current_value", 0);
		// Written straight into the table so no screen logic touches the row before MainActivity
		// runs.
		DBHelperUtil.getDatabase(app).insert("PedometerUserTable", null, row);

		// Setting up MainActivity is what triggers the upload; the activity itself is not used.
		Robolectric.buildActivity(MainActivity.class).setup().get();
		JsonArray kept = user.list("step_records");
		waitFor(() -> kept.size() > 0);
		assertEquals(1, kept.size());
		JsonObject record = kept.get(0).getAsJsonObject();
		// The server receives seconds, so sport_date in milliseconds is divided by 1000.
		assertEquals(yesterday / 1000, record.get("timestamp").getAsLong());
		assertEquals(4321, record.get("steps").getAsInt());
		// the reward of the step task (4321 steps x 0.002) shows on the pedometer's today tab
		PedometerActivity pedometer = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		TextView reward = (TextView) pedometer.findViewById(R.id.last_points_record);
		waitFor(() -> reward.getText().length() > 0);
		// 4321 × 0.002 = 8.642, which the screen shows as 8 points.
		assertEquals("8积分", reward.getText().toString());
		// Queried with the start of today, the not-uploaded list must come back empty once the
		// upload has marked yesterday's row.
		waitFor(() -> PedometerUserDBHelper.getAllNoUpload(user.patientId, app, DateUtil.getTimesmorningInMillis()).isEmpty());
		assertTrue(PedometerUserDBHelper.getAllNoUpload(user.patientId, app, DateUtil.getTimesmorningInMillis()).isEmpty());
	}
}
