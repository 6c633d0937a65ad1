/*
 * Sleeps 300 ms off the main thread, then sends SET_OTHER so the handler starts the other-settings
 * screen for a result.
 */
package com.talretix.easyweather;

import android.os.SystemClock;

/**
 * 等抽屉关闭后，通过MainHandler在主线程执行SET_OTHER
 */
public class SetOtherThread extends Thread {
	private final MainActivity activity;

	public SetOtherThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SystemClock.sleep(300);
		activity.handler.sendEmptyMessage(MainHandler.SET_OTHER);
	}
}
