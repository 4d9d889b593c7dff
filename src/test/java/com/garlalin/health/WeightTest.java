/*
 * Tests the weight screens under Robolectric. Hand entries and scale measurements are written to
 * WeightInfoDB and read back from the detail page, the history list and the trend chart. The
 * body-fat scale profile is saved as JSON under the "WEIGHT_USER" preference. The first five tests
 * work offline on the seeded androidClient preferences; the last two sign in to a ServerStub and
 * start from MainActivity's examination_frag card. Picker screens are never run: their replies are
 * fed back with receiveResult.
 */
package com.garlalin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.HealthContentActivity;
import com.garlalin.activity.WeightMeasureActivity;
import com.garlalin.activity.WeightInfoActivity;
import com.garlalin.activity.WeightInputActivity;
import com.garlalin.activity.WeightRecordActivity;
import com.garlalin.bean.WeightInfo;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Record weight by hand (WeightInputActivity), see it on the detail page and in the history list
 * (WeightInfoActivity "history" -> WeightRecordActivity), all kept in the local WeightInfoDB.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

	/**
	 * A single hand entry of 65.5 kg must appear on the detail page, as the only row of the
	 * history list, and as one chart point.
	 */
	@Test
	public void weightRecordedByHandIsListed() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", 1).putString("patient_id", "10001").commit();

		WeightInputActivity input = Robolectric.buildActivity(WeightInputActivity.class).setup().get();
		((EditText) input.findViewById(R.id.weight_value)).setText("65.5");
		input.findViewById(R.id.right_btn).performClick();
		assertTrue(input.isFinishing());
		// Saving finishes the input screen and starts WeightInfoActivity with DETAIL_PAGE set to
		// true.
		Intent detailIntent = shadowOf(input).getNextStartedActivity();
		assertEquals(WeightInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertTrue(detailIntent.getBooleanExtra("DETAIL_PAGE", false));
		WeightInfoActivity detail = Robolectric.buildActivity(WeightInfoActivity.class, detailIntent).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.weight)).getText().toString().contains("65.5"));

		// The measuring screen's "history" button opens the list.
		WeightInfoActivity measure = Robolectric.buildActivity(WeightInfoActivity.class).setup().get();
		measure.findViewById(R.id.right_btn).performClick();
		// Built without extras, WeightInfoActivity answers right_btn by starting
		// WeightRecordActivity.
		Intent historyIntent = shadowOf(measure).getNextStartedActivity();
		assertEquals(WeightRecordActivity.class.getName(), historyIntent.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(WeightRecordActivity.class, historyIntent).setup().get();
		// Idling lets the history list fill its adapter before the items are read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) history.findViewById(R.id.weight_record_list);
		WeightInfo row = null;
		// Non-WeightInfo rows are skipped, and the assertion inside fails on a second WeightInfo,
		// so exactly one entry is listed.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof WeightInfo) {
				assertEquals(null, row);
				row = (WeightInfo) list.getAdapter().getItem(i);
			}
		}
		assertEquals(65.5f, row.getWeight(), 0.001f);
		// A hand entry stores source 1, whereas the scale test expects 0. The patient_id "10001"
		// from preferences is stored as the number 10001.
		assertEquals(1, row.getSource());
		assertEquals(10001, row.getPatient_id());

		// The trend tab charts today's weighing: the fourth day of its eight-day window.
		((android.widget.RadioButton) history.findViewById(R.id.weight_record_tab_chart)).setChecked(true);
		// Checking the chart tab makes the chart fill in, and idling runs that work before the
		// data set is read.
		ShadowLooper.idleMainLooper();
		com.github.mikephil.charting.charts.LineChart chart = (com.github.mikephil.charting.charts.LineChart) history
				.findViewById(R.id.line_chart);
		com.github.mikephil.charting.data.LineDataSet points = chart.getData().getDataSetByIndex(0);
		assertEquals(1, points.getYVals().size());
		assertEquals(65.5f, points.getYVals().get(0).getVal(), 0.001f);
		assertEquals(3, points.getYVals().get(0).getXIndex());
	}

	/**
	 * Fills every profile field and checks the Gson-decoded WEIGHT_USER preference.
	 */
	@Test
	public void bodyFatScaleProfileIsSaved() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", 1).putString("patient_id", "10001").commit();
		com.garlalin.activity.WeightUserActivity profile = Robolectric
				.buildActivity(com.garlalin.activity.WeightUserActivity.class).setup().get();
		((EditText) profile.findViewById(R.id.name)).setText("张三");
		profile.findViewById(R.id.radio_female).performClick();
		profile.findViewById(R.id.radio_amateur).performClick();
		// Height and weight both go through SelectIntegerActivity. Each click must start that
		// picker, whose answer is an Integer under "value".
		Object[][] picks = { { R.id.height, 175 }, { R.id.weight, 62 } };
		for (Object[] pick : picks) {
			profile.findViewById((Integer) pick[0]).performClick();
			Intent i = shadowOf(profile).getNextStartedActivity();
			assertEquals(com.garlalin.activity.tool.SelectIntegerActivity.class.getName(), i.getComponent().getClassName());
			shadowOf(profile).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("value", (Integer) pick[1]));
		}
		profile.findViewById(R.id.birthday).performClick();
		Intent date = shadowOf(profile).getNextStartedActivity();
		// The birthday is 30 years and 10 days ago, so this year's birthday has already passed and
		// the age comes out as 30 on any day.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.YEAR, -30);
		c.add(java.util.Calendar.DATE, -10);
		String birthday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		shadowOf(profile).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("value", birthday));
		// After the picker's answer, height is shown with a "cm" suffix.
		assertEquals("175cm", ((TextView) profile.findViewById(R.id.height)).getText().toString());
		profile.findViewById(R.id.next).performClick();
		assertTrue(profile.isFinishing());

		com.garlalin.bean.WeightUser saved = new com.google.gson.Gson().fromJson(
				profile.getStringFromPreference("WEIGHT_USER"), com.garlalin.bean.WeightUser.class);
		assertEquals("张三", saved.getName());
		// Height, weight and age come back as bytes. & 0xff reads them as 0–255, so values above
		// 127 would still compare right.
		assertEquals(175, saved.getHeight() & 0xff);
		assertEquals(62, saved.getWeight() & 0xff);
		assertEquals(30, saved.getAge() & 0xff);
		// Clicking radio_amateur stores athlete_level 1.
		assertEquals(1, saved.getAthlete_level());
		assertEquals(birthday, saved.getBirthday());
	}

	/**
	 * Stored as bytes, 185 and 130 are negative (−71 and −126). The screen must still show "185"
	 * and "130", and next must finish with only name, height and weight saved.
	 */
	@Test
	public void savedProfileOfATallHeavyUserOpensWithItsHeightAndWeight() {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", 1).putString("patient_id", "10001").commit();
		com.garlalin.bean.WeightUser tall = new com.garlalin.bean.WeightUser();
		tall.setName("张三");
		tall.setHeight((byte) 185);
		tall.setWeight((byte) 130);
		// The first instance only writes the profile. A second instance is built so that the
		// profile is read at creation.
		Robolectric.buildActivity(com.garlalin.activity.WeightUserActivity.class).setup().get()
				.putStringToPreference("WEIGHT_USER", new com.google.gson.Gson().toJson(tall));
		com.garlalin.activity.WeightUserActivity profile = Robolectric
				.buildActivity(com.garlalin.activity.WeightUserActivity.class).setup().get();
		assertEquals("185", ((TextView) profile.findViewById(R.id.height)).getText().toString());
		assertEquals("130", ((TextView) profile.findViewById(R.id.weight)).getText().toString());
		profile.findViewById(R.id.next).performClick();
		assertTrue(profile.isFinishing());
	}

	/**
	 * With an empty form, next reports one missing field at a time: name, then weight, then
	 * height. The screen stays open and nothing is stored under WEIGHT_USER.
	 */
	@Test
	public void emptyBodyFatScaleProfileAsksForEachFieldInTurn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", 1).putString("patient_id", "10001").commit();
		com.garlalin.activity.WeightUserActivity profile = Robolectric
				.buildActivity(com.garlalin.activity.WeightUserActivity.class).setup().get();
		profile.findViewById(R.id.next).performClick();
		assertEquals("请输入真实姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.name)).setText("张三");
		profile.findViewById(R.id.next).performClick();
		assertEquals("请输入您的体重！", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.weight).performClick();
		// The weight picker is answered with the int 62, so the next prompt moves on to height.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("value", 62));
		profile.findViewById(R.id.next).performClick();
		assertEquals("请输入您的身高！", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());
		assertEquals("", profile.getStringFromPreference("WEIGHT_USER"));
	}

	/**
	 * onReceiveData is given one scale frame as a hex string. The screen must save a WeightInfo,
	 * finish with RESULT_OK and start the detail page.
	 */
	@Test
	public void scaleMeasurementIsSavedAndShown() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", 1).putString("patient_id", "10001").commit();
		com.garlalin.activity.WeightMeasureActivity measure = Robolectric
				.buildActivity(com.garlalin.activity.WeightMeasureActivity.class).setup().get();
		// scale CF; athlete level 2, group 1; male, 30; 175 cm; 65.5 kg; fat 21.5 %; bone 2.6 kg;
		// muscle 45.0 %; visceral fat 8; water 55.0 %; BMR 1580
		measure.onReceiveData("CF219EAF028F00D71A01C2080226062C");
		assertTrue(measure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
		WeightInfo last = com.garlalin.database.WeightInfoDB.queryLast(measure, "10001");
		assertEquals(65.5f, last.getWeight(), 0.001f);
		assertEquals(21.5f, last.getRateFat(), 0.001f);
		assertEquals(2.6f, last.getBone(), 0.001f);
		assertEquals(4.0f, last.getRateBone(), 0.001f);
		assertEquals(45.0f, last.getRateMuscle(), 0.001f);
		assertEquals(55.0f, last.getRateWater(), 0.001f);
		assertEquals(8, last.getVisceralFat());
		assertEquals(1580, last.getBmr());
		assertEquals(175, last.getHeight());
		assertEquals(30, last.getAge());
		// A scale reading stores source 0, against 1 for a hand entry.
		assertEquals(0, last.getSource());

		// The intent that onReceiveData started opens the detail page, which must show weight, fat
		// and water.
		Intent detailIntent = shadowOf(measure).getNextStartedActivity();
		assertEquals(WeightInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
		WeightInfoActivity detail = Robolectric.buildActivity(WeightInfoActivity.class, detailIntent).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.weight)).getText().toString().contains("65.5"));
		assertTrue(((TextView) detail.findViewById(R.id.fat)).getText().toString().contains("21.5"));
		assertTrue(((TextView) detail.findViewById(R.id.water)).getText().toString().contains("55.0"));
	}

	/**
	 * No profile exists on the server yet. The card sends start_measure to a profile form, and
	 * after the form is saved the same card opens weighing, and a hand weighing picks up the
	 * profile's height and age.
	 */
	@Test
	public void bodyFatProfileFromTheWeightCardThenAWeighingKeepsTheHeight() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			ActivityController<MainActivity> main = Robolectric
					.buildActivity(MainActivity.class, new Intent().putExtra("init_tag", 2)).setup();
			HealthSupport.waitFor(() -> MonitorDBHelper.getMonitorList(user.patientId, main.get()).size() > 0);
			main.pause().resume();
			// the card asks the server for the profile (none yet): its answer lands before the form is filled
			HealthSupport.waitFor(() -> main.get().getStringFromPreference("WEIGHT_USER", null) != null);
			HealthSupport.clearStarted();
			// The card is the view of the fragment tagged "examination_frag". The same View object
			// is clicked again after the later resume.
			View card = main.get().getSupportFragmentManager().findFragmentByTag("examination_frag").getView();
			card.findViewById(R.id.start_measure).performClick();
			Intent open = HealthSupport.next(main.get(), HealthContentActivity.class);
			// Without a profile, start_measure opens HealthContentActivity on "/profiles/body_fat"
			// instead of a weighing screen.
			assertEquals("/profiles/body_fat", open.getStringExtra("fun"));

			HealthContentActivity form = Robolectric.buildActivity(HealthContentActivity.class, open).setup().get();
			ListView items = (ListView) form.findViewById(R.id.content_list);
			// The form must list its four fields before they are answered in adapter order.
			HealthSupport.waitFor(() -> items.getAdapter().getCount() == 4);
			// The birthday is January 1st of the year 40 years back, so the age is 40 on any day
			// of the year.
			String birthday = (java.time.LocalDate.now().getYear() - 40) + "-01-01";
			Object[][] answers = { { "gender", "男" }, { "birthday", birthday }, { "height", 181 }, { "body_fat_level", "普通人" } };
			// Each row is clicked and the picker it started is answered with the field name and
			// value. Integers go in as int extras and everything else as Strings.
			for (int i = 0; i < answers.length; i++) {
				items.getAdapter().getView(i, null, items).performClick();
				Intent answer = new Intent().putExtra("name", (String) answers[i][0]);
				if (answers[i][1] instanceof Integer) {
					answer.putExtra("value", (Integer) answers[i][1]);
				} else {
					answer.putExtra("value", (String) answers[i][1]);
				}
				shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, answer);
			}
			form.findViewById(R.id.save).performClick();
			HealthSupport.waitFor(form::isFinishing);
			assertTrue(form.isFinishing());

			// back on the card: weighing opens, and a weighing keeps the profile's 181 cm
			main.pause().resume();
			HealthSupport.clearStarted();
			card.findViewById(R.id.start_measure).performClick();
			// Now that the profile is saved, start_measure starts WeightMeasureActivity.
			HealthSupport.next(main.get(), WeightMeasureActivity.class);
			// weight_input_value on the card starts WeightInputActivity, where a hand entry of 80
			// is saved.
			card.findViewById(R.id.weight_input_value).performClick();
			WeightInputActivity input = Robolectric
					.buildActivity(WeightInputActivity.class, HealthSupport.next(main.get(), WeightInputActivity.class))
					.setup().get();
			((EditText) input.findViewById(R.id.weight_value)).setText("80");
			input.findViewById(R.id.right_btn).performClick();
			WeightInfo last = WeightInfoDB.queryLast(input, user.patientId);
			// The stored weighing takes height 181 and age 40 from the profile answered above, not
			// from anything typed on the input screen.
			assertEquals(181, last.getHeight());
			assertEquals(40, last.getAge());
		} finally {
			server.stop();
		}
	}

	/**
	 * The profile is placed in the server's Store before MainActivity opens. After WEIGHT_USER
	 * arrives, start_measure must start WeightMeasureActivity directly, without the form.
	 */
	@Test
	public void bodyFatProfileKeptOnTheServerOpensWeighingFromTheCard() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = HealthSupport.signIn(server);
			// saved earlier on another phone
			user.object("profiles").add("body_fat", com.google.gson.JsonParser.parseString(
					"{\"gender\":\"male\",\"birthday\":\"1980-01-01\",\"height\":181,\"body_fat_level\":\"amateurs\"}"));
			ActivityController<MainActivity> main = Robolectric
					.buildActivity(MainActivity.class, new Intent().putExtra("init_tag", 2)).setup();
			HealthSupport.waitFor(() -> MonitorDBHelper.getMonitorList(user.patientId, main.get()).size() > 0);
			main.pause().resume();
			HealthSupport.waitFor(() -> main.get().getStringFromPreference("WEIGHT_USER", null) != null);
			HealthSupport.clearStarted();
			main.get().getSupportFragmentManager().findFragmentByTag("examination_frag").getView()
					.findViewById(R.id.start_measure).performClick();
			HealthSupport.next(main.get(), WeightMeasureActivity.class);
		} finally {
			server.stop();
		}
	}
}
