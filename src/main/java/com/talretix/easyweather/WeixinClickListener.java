/*
 * Copies the tapped text to the clipboard as a plain-text clip and confirms with a short toast.
 */
package com.talretix.easyweather;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 点击微信号：复制到剪贴板并提示
 */
public class WeixinClickListener implements View.OnClickListener {
	private final HelpActivity activity;

	public WeixinClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clicked view is cast to TextView, so this listener only suits text views.
		clipboard.setPrimaryClip(ClipData.newPlainText("weixin", ((TextView) v).getText()));
		Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
}
