/*
 * On the confirm button, opens the saved download address with an ACTION_VIEW intent if one
 * exists, and dismisses the dialog either way.
 */
package com.talretix.easyweather;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 立即更新：有保存的下载地址（"updateUrl"）时用浏览器打开
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {
	private final HelpActivity activity;

	public UpdateConfirmListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Read again on every tap, so an address saved after the dialog opened is still used.
		activity.updateUrl = activity.prefs.getString("updateUrl", "");
		if (!TextUtils.isEmpty(activity.updateUrl)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.updateUrl)));
		}
		dialog.dismiss();
	}
}
