/*
 * Lets HttpState stop any transfer without knowing its kind; isStop is polled by the transfer's
 * own loop.
 */
package com.garlalin.http;

/**
 * 可中途停止的传输：isStop 为 true 时读写循环结束，stop 请求停止。
 */
public interface StopController {
	boolean isStop();

	void stop();
}
