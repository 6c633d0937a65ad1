/*
 * Handles the refresh-finished broadcast: ends the pull-to-refresh state, then redraws today's
 * weather and the forecast grid from the cached "dataJSON" entry.
 */
package com.talretix.easyweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

/**
 * 收到"action.updateUI"后，从缓存重新显示天气并结束刷新状态
 */
public class UpdateUIReceiver extends BroadcastReceiver {
	private final MainActivity activity;

	public UpdateUIReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cleared before the cache read, so the spinner stops even when the entry is missing or
		// expired.
		activity.refreshing = false;
		activity.refreshLayout.setRefreshing(false);
		JSONObject weatherJson = activity.dataCache.getAsJSONObject("dataJSON");
		// With no cached entry the views and their visibility are left as they were.
		if (weatherJson != null) {
			activity.updateWeatherViews(weatherJson);
			activity.forecastGrid.setAdapter(activity.adapter);
			activity.forecastGrid.setVisibility(View.VISIBLE);
			activity.todayLayout.setVisibility(View.VISIBLE);
			activity.futureLayout.setVisibility(View.VISIBLE);
		}
	}
}
