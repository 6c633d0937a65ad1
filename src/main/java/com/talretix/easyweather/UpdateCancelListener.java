package com.talretix.easyweather;

import android.content.DialogInterface;

/**
 * 下次再说：关闭更新对话框
 */
public class UpdateCancelListener implements DialogInterface.OnClickListener {
	private final HelpActivity activity;

	public UpdateCancelListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
