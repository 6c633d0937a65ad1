/*
 * Adapts the activity's forecast JSON array to grid cells, each showing the day's date, an icon,
 * its type text and a low~high temperature range read from that day's object.
 */
package com.talretix.easyweather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.easyweather.util.WeatherIconUtils;

import org.json.JSONObject;

/**
 * 主界面的未来天气列表，读取MainActivity.forecastArray
 */
public class ForecastAdapter extends BaseAdapter {
	private final MainActivity activity;

	public ForecastAdapter(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the adapter can be attached before any weather is
		// loaded.
		return activity.forecastArray == null ? 0 : activity.forecastArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Entries are read by index from the live array, so replacing forecastArray changes what
		// later calls return.
		return activity.forecastArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is not reused.
		View view = View.inflate(activity, R.layout.home_small_weather_item, null);
		JSONObject weather = (JSONObject) getItem(position);
		((TextView) view.findViewById(R.id.tv_week)).setText(weather.optString("date"));
		((ImageView) view.findViewById(R.id.iv_weather_image)).setImageResource(WeatherIconUtils.getIconResId(weather));
		((TextView) view.findViewById(R.id.tv_weather_info)).setText(weather.optString("type"));
		((TextView) view.findViewById(R.id.tv_temp)).setText(weather.optString("low") + "~" + weather.optString("high"));
		return view;
	}
}
