/*
 * Sends the help screen's top-left back tap to the activity's own animated finish.
 */
package com.talretix.easyweather;

import android.view.View;

/**
 * 关于界面左上角的返回
 */
public class HelpBackListener implements View.OnClickListener {
	private final HelpActivity activity;

	public HelpBackListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithAnimation();
	}
}
