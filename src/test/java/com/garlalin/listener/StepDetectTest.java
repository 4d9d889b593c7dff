/*
 * Checks StepDetect's step counting by feeding it made-up accelerometer events through
 * Robolectric's SensorEventBuilder. steps() builds a fresh detector and counter, plays a cosine
 * wave on the z axis over gravity, and returns the steps reported to the listener. The tests
 * compare a clear walking rhythm, the same rhythm with interleaved extra readings, and still or
 * barely moving traces.
 */
package com.garlalin.listener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * StepDetect on made-up accelerometer traces sampled every 20 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepDetectTest {

	private static final float G = 9.8f;

	/** Counts the steps StepDetect reports. */
	static class Counter implements IStepListener {
		int steps;

		public void onStep(int value) {
			steps += value;
		}

		/**
		 * Each state change also adds one to the same count, so the count covers both callbacks.
		 */
		public void onStateChanged(int value) {
			steps++;
		}
	}

	/**
	 * Feeds 5 s of vertical acceleration G - amplitude * cos(2 pi f t) and returns the steps counted.
	 * Each extra reading 5 ms after a real one is a duplicate that StepDetect must skip.
	 */
	private static int steps(float amplitude, float stepsPerSecond, boolean duplicates) {
		// A new detector and counter on every call keep the traces apart between assertions.
		StepDetect detect = StepDetect.newInstance(RuntimeEnvironment.getApplication());
		Counter counter = new Counter();
		detect.addListener(counter);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// 0 to 5000 ms in 20 ms steps gives 251 samples. At 2 Hz that covers 10 full cycles, which
		// is the expected 10 steps.
		for (int ms = 0; ms <= 5000; ms += 20) {
			// At t = 0 the reading is G minus the amplitude, a trough, and each cycle rises to G
			// plus the amplitude.
			float z = (float) (G - amplitude * Math.cos(2 * Math.PI * stepsPerSecond * ms / 1000.0));
			feed(detect, sensor, ms, z);
			if (duplicates) {
				// The extra reading is 5 ms later and 8 higher; the count must stay the same, so
				// StepDetect has to drop it.
				feed(detect, sensor, ms + 5, z + 8);
			}
		}
		return counter.steps;
	}

	private static void feed(StepDetect detect, Sensor sensor, long ms, float z) {
		// Timestamps are in nanoseconds (ms * 1000000); x and y stay fixed so that only z varies.
		detect.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 0.3f, 0.2f, z }).setTimestamp(ms * 1000000L).build());
	}

	@Test
	public void walkingAtTwoStepsPerSecondGivesTenStepsInFiveSeconds() {
		assertEquals(10, steps(4f, 2f, false));
		// readings closer than UPTATE_INTERVAL_TIME are skipped
		assertEquals(10, steps(4f, 2f, true));
	}

	@Test
	public void standingStillOrSmallSwayCountsNoSteps() {
		assertEquals(0, steps(0f, 2f, false));
		// An amplitude of 1.5 swings z only between about 8.3 and 11.3, and must not count as
		// steps.
		assertEquals(0, steps(1.5f, 2f, false));
	}
}
