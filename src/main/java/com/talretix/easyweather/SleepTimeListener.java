/*
 * Saves the picked refresh-interval choice and its millisecond value, then shows the choice's
 * label.
 */
package com.talretix.easyweather;

import android.content.DialogInterface;

/**
 * 选择后台刷新间隔：保存所选项与对应的毫秒数，并更新显示
 */
public class SleepTimeListener implements DialogInterface.OnClickListener {
	private final OtherSettingActivity activity;

	public SleepTimeListener(OtherSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes both sleepTimeMillis and sleepTimeOptions, so the two arrays must share
		// order and length.
		activity.prefs.edit().putInt("sleepTimeSwitch", which)
				.putLong("SleepTime", activity.sleepTimeMillis[which]).commit();
		activity.refreshTimeText.setText(activity.sleepTimeOptions[which]);
		dialog.dismiss();
	}
}
