/*
 * Dismisses the update dialog on its button; the activity passed in is not kept.
 */
package com.talretix.easyweather;

import android.content.DialogInterface;

/**
 * 下次再说：关闭更新对话框
 */
public class UpdateCancelListener implements DialogInterface.OnClickListener {
	public UpdateCancelListener(HelpActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
