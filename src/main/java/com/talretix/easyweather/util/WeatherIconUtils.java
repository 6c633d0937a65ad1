/*
 * Maps a day's "type" text to the drawable named day_ plus a code, looked up by name at run time.
 */
package com.talretix.easyweather.util;

import com.talretix.easyweather.application.App;

import org.json.JSONObject;

/**
 * 按天气类别文字选择天气图标
 */
public class WeatherIconUtils {

	/**
	 * 根据一天预报中的"type"（如"多云"、"小雨"）返回对应的day_图标，未知类别用晴天图标
	 */
	public static int getIconResId(JSONObject weather) {
		String type = weather.optString("type");
		String code = "100";
		// Order matters: "雨夹雪" holds both 雪 and 雨 and gets 400; text matching nothing keeps 100.
		if (type.contains("雪")) {
			code = "400";
		} else if (type.contains("雨")) {
			code = "305";
		} else if (type.contains("霾")) {
			code = "502";
		} else if (type.contains("阴")) {
			code = "104";
		} else if (type.contains("云")) {
			code = "101";
		}
		return App.application.getResources().getIdentifier("day_" + code, "drawable", App.application.getPackageName());
	}
}
