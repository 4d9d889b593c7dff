/*
 * Receives StepDetect's callbacks; each detected step arrives as onStep(1).
 */
package com.garlalin.listener;

/**
 * StepDetect 的计步回调。
 */
public interface IStepListener {
	/**
	 * 检测到 value 步。
	 */
	void onStep(int value);

	void onStateChanged(int value);
}
