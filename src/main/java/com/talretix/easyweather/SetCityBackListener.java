/*
 * Forwards the city picker's top-left back tap to the activity's finishWithAnimation.
 */
package com.talretix.easyweather;

import android.view.View;

/**
 * 设置城市界面左上角的返回：搜索中先回到全部城市
 */
public class SetCityBackListener implements View.OnClickListener {
	private final SetCityActivity activity;

	public SetCityBackListener(SetCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithAnimation();
	}
}
