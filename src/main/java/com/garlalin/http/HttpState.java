/*
 * Collects a screen's running tasks so that one stop() reaches all of them; each HttpTask removes
 * itself in finish.
 */
package com.garlalin.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个界面正在进行的请求。界面通过 ActivityHandlerInterface.AddHttpState 持有它，
 * 离开时调用 stop 停止全部请求，停止后的请求不再回调。
 */
public class HttpState {
	/**
	 * Copy-on-write lets stop() iterate over a snapshot while a task's finish, run inline when
	 * stop is called on the main thread, removes that task from the list.
	 */
	private final List<StopController> tasks = new CopyOnWriteArrayList<StopController>();

	public void add(StopController task) {
		tasks.add(task);
	}

	public void remove(StopController task) {
		tasks.remove(task);
	}

	public void stop() {
		for (StopController task : tasks) {
			task.stop();
		}
		tasks.clear();
	}
}
