/*
 * Compares the help screen's installed and server version strings on click: equal strings give a
 * toast, otherwise the update dialog opens.
 */
package com.talretix.easyweather;

import android.view.View;
import android.widget.Toast;

/**
 * 检查更新：已知的服务器版本与安装的版本不同时弹出更新对话框
 */
public class CheckUpdateListener implements View.OnClickListener {
	private final HelpActivity activity;

	public CheckUpdateListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Plain string equality: an older server version also opens the dialog.
		if (activity.appVersion.equals(activity.serverVersion)) {
			Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
		} else {
			activity.showUpdateDialog(activity.serverVersion);
		}
	}
}
