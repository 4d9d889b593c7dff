/*
 * Turns accelerometer events into step callbacks. onSensorChanged filters and rate-limits events,
 * addReading keeps a ring buffer and follows the rise and fall of its mean, and notifyStep sends
 * the step to every listener. All state is instance fields updated by each call in order.
 */
package com.garlalin.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.garlalin.config.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用加速度传感器计步：取加速度的模，间隔不足 UPTATE_INTERVAL_TIME 毫秒的读数跳过，
 * 以最近 SMOOTH_LENGTH 个读数的平均值平滑；平滑值由升转降处为波峰、由降转升处为波谷，
 * 波峰比前一个波谷高出至少 STEP_THRESHOLD（m/s²）记为一步，每步回调一次 onStep(1)。
 */
public class StepDetect implements SensorEventListener {

	/**
	 * Copy-on-write allows listeners to be added or removed while a step is being sent to them.
	 */
	private final List<IStepListener> listeners = new CopyOnWriteArrayList<IStepListener>();

	// 滑动窗口
	private final float[] window = new float[Constants.SMOOTH_LENGTH];
	private int windowCount = 0;
	/**
	 * windowCount grows until the ring is full; windowIndex is the next slot to overwrite.
	 */
	private int windowIndex = 0;

	/**
	 * -1 marks that no reading has been accepted yet, so the first event always passes.
	 */
	private long lastTimestamp = -1;
	private float lastSmooth;
	private boolean hasLast = false;
	private boolean rising = false;
	private float lastValley;
	private boolean hasValley = false;

	public static StepDetect newInstance(Context context) {
		return new StepDetect();
	}

	private StepDetect() {
	}

	public void addListener(IStepListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IStepListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events with fewer than three values are ignored; an event without a sensor is still
		// used.
		if (event == null || event.values == null || event.values.length < 3) {
			return;
		}
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		// 时间戳为纳秒
		if (lastTimestamp >= 0 && event.timestamp - lastTimestamp < Constants.UPTATE_INTERVAL_TIME * 1000000L) {
			return;
		}
		lastTimestamp = event.timestamp;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		addReading((float) Math.sqrt(x * x + y * y + z * z));
	}

	private void addReading(float magnitude) {
		window[windowIndex] = magnitude;
		windowIndex = (windowIndex + 1) % window.length;
		// No mean is computed until all slots hold a reading, so the mean never averages with
		// zeros.
		if (windowCount < window.length) {
			windowCount++;
			if (windowCount < window.length) {
				return;
			}
		}
		float sum = 0;
		for (float value : window) {
			sum += value;
		}
		float smooth = sum / window.length;
		// The first mean only seeds lastSmooth, because a turn needs two values to compare.
		if (!hasLast) {
			hasLast = true;
			lastSmooth = smooth;
			return;
		}
		if (smooth > lastSmooth) {
			if (!rising) {
				// 由降转升：上一个平滑值为波谷
				lastValley = lastSmooth;
				hasValley = true;
			}
			rising = true;
		} else if (smooth < lastSmooth) {
			// A step needs the peak to be at least the threshold above the last valley. Two peaks
			// with no valley between them count at most once.
			if (rising && hasValley && lastSmooth - lastValley >= Constants.STEP_THRESHOLD) {
				// 由升转降：上一个平滑值为波峰
				notifyStep();
			}
			rising = false;
		}
		lastSmooth = smooth;
	}

	private void notifyStep() {
		for (IStepListener listener : listeners) {
			listener.onStep(1);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
