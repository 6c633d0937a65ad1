/*
 * Draws the two home-screen widgets from the cached weather JSON of the first saved city, City0.
 * Each update method reads App.CACHE, maps the basic, now and daily_forecast parts to beans with
 * Gson, fills a RemoteViews and merges it into every instance of its widget class. The widget
 * providers call these methods when instances are created or updated, and UpdateWeatherService
 * calls them after each refresh when the matching flag is set. With no cached entry nothing is
 * drawn, and a missing field or forecast day makes the JSONException handler skip the whole
 * update.
 */
package com.talretix.easyweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.domain.BasicBean;
import com.talretix.easyweather.domain.DailyForecastBean;
import com.talretix.easyweather.domain.RealTimeBean;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetController {
    /**
     * Shared by both methods and replaced with a new instance on each call.
     */
    private static Gson gson;

    /**
     * Hours 18 to 05 as two-digit strings, matching the HH format below, that count as night for
     * the current-weather icon.
     */
    private static String[] nightTimes = {"18", "19", "20", "21", "22", "23", "00", "01", "02", "03", "04", "05"};


    /**
     * Needs at least seven daily_forecast entries: day 0 gives today's range and days 1 to 6 fill
     * the forecast row.
     */
    public static void update4x2() {
        //获取城市集合中的第一个城市的id
        String cityId = App.SP.getString("City0", "");
        //获取缓存的数据，用于填充视图
        JSONObject weatherJSON = App.CACHE.getAsJSONObject(cityId);

        gson = new Gson();
        AppWidgetManager awm = AppWidgetManager.getInstance(App.application);
        RemoteViews views = new RemoteViews(App.application.getPackageName(), R.layout.widget_4x2);
        try {
            // Without cached data no views are sent, so the widget keeps what it showed before.
            if (weatherJSON != null) {
                JSONObject basic = weatherJSON.getJSONObject("basic");
                BasicBean basicBean = gson.fromJson(basic.toString(), BasicBean.class);
                JSONObject now = weatherJSON.getJSONObject("now");
                RealTimeBean realTimeBean = gson.fromJson(now.toString(), RealTimeBean.class);

                JSONArray daily_forecast = weatherJSON.getJSONArray("daily_forecast");

                // Today's low and high come from the first forecast day, while the current
                // temperature and text come from now.
                DailyForecastBean dailyForecastBean = gson.fromJson(daily_forecast.get(0).toString(), DailyForecastBean.class);

                //温度显示
                String tmp = realTimeBean.getTmp();
                //位置显示
                String city = basicBean.getCity();
                //最高温度
                String max = dailyForecastBean.getTmp().getMax();
                //最低温度
                String min = dailyForecastBean.getTmp().getMin();
                //描述
                String type = realTimeBean.getCond().getTxt();
                //天气代码
                String typeCode = realTimeBean.getCond().getCode();
                //获取真实时间
                long realTime = System.currentTimeMillis();
                // HH gives the hour of the device's local time as 00 to 23, the same form as
                // nightTimes.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
                String time = simpleDateFormat.format(new Date(realTime));

                // Each forecast entry is parsed again for its text and code; with fewer than seven
                // entries, get throws a JSONException and nothing is pushed.
                String firstDayText = gson.fromJson(daily_forecast.get(1).toString(), DailyForecastBean.class).getCond().getTxt_d();
                String firstDayCode = gson.fromJson(daily_forecast.get(1).toString(), DailyForecastBean.class).getCond().getCode_d();
                String secondDayText = gson.fromJson(daily_forecast.get(2).toString(), DailyForecastBean.class).getCond().getTxt_d();
                String secondDayCode = gson.fromJson(daily_forecast.get(2).toString(), DailyForecastBean.class).getCond().getCode_d();
                String thirdlyDayText = gson.fromJson(daily_forecast.get(3).toString(), DailyForecastBean.class).getCond().getTxt_d();
                String thirdlyDayCode = gson.fromJson(daily_forecast.get(3).toString(), DailyForecastBean.class).getCond().getCode_d();
                String fourthlyDayText = gson.fromJson(daily_forecast.get(4).toString(), DailyForecastBean.class).getCond().getTxt_d();
                String fourthlyDayCode = gson.fromJson(daily_forecast.get(4).toString(), DailyForecastBean.class).getCond().getCode_d();
                String fifthDayText = gson.fromJson(daily_forecast.get(5).toString(), DailyForecastBean.class).getCond().getTxt_d();
                String fifthDayCode = gson.fromJson(daily_forecast.get(5).toString(), DailyForecastBean.class).getCond().getCode_d();
                String sixthDayText = gson.fromJson(daily_forecast.get(6).toString(), DailyForecastBean.class).getCond().getTxt_d();
                String sixthDayCode = gson.fromJson(daily_forecast.get(6).toString(), DailyForecastBean.class).getCond().getCode_d();

                //设置气温
                views.setTextViewText(R.id.tv_wendu, tmp + "℃");
                //设置数据信息
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM月dd日");
                String date = simpleDateFormat1.format(new Date(realTime));

                // Example: with min 12 and max 20 the line shows the city, the date and 12℃~20℃,
                // separated by two spaces.
                views.setTextViewText(R.id.tv_location_temp, city + "  " + date + "  " + min + "℃~" + max + "℃");
                //设置天气类型
                views.setTextViewText(R.id.tv_weather_date, type);
                //设置typeCode对应的图标，夜间用night_图标
                String imageResourse = null;
                // Each non-matching hour sets the day name, and a match sets the night name and
                // stops, so hours 18 to 05 give night_ plus the code and any other hour gives day_
                // plus the code; at 23 it is night_, at 07 day_.
                for (String nightTime : nightTimes) {
                    if (nightTime.equals(time)) {
                        imageResourse = "night_" + typeCode;
                        break;
                    } else
                        imageResourse = "day_" + typeCode;
                }
                // getIdentifier looks the drawable up by name at run time and returns 0 when no
                // drawable with that name exists.
                int drawable = App.application.getResources().getIdentifier(imageResourse, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_widget_type_image, drawable);

                //设置之后六天的天气图标及描述
                //最近一天
                drawable = App.application.getResources().getIdentifier("day_" + firstDayCode, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_1st_image, drawable);
                views.setTextViewText(R.id.tv_1st_textview, firstDayText);
                //第二天
                drawable = App.application.getResources().getIdentifier("day_" + secondDayCode, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_2nd_image, drawable);
                views.setTextViewText(R.id.tv_2nd_textview, secondDayText);
                //第三天
                drawable = App.application.getResources().getIdentifier("day_" + thirdlyDayCode, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_3rd_image, drawable);
                views.setTextViewText(R.id.tv_3rd_textview, thirdlyDayText);
                //第四天
                drawable = App.application.getResources().getIdentifier("day_" + fourthlyDayCode, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_4th_image, drawable);
                views.setTextViewText(R.id.tv_4th_textview, fourthlyDayText);
                //第五天
                drawable = App.application.getResources().getIdentifier("day_" + fifthDayCode, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_5th_image, drawable);
                views.setTextViewText(R.id.tv_5th_textview, fifthDayText);
                //第六天
                drawable = App.application.getResources().getIdentifier("day_" + sixthDayCode, "drawable", App.application.getPackageName());
                views.setImageViewResource(R.id.iv_6th_image, drawable);
                views.setTextViewText(R.id.tv_6th_textview, sixthDayText);

                //更新
                ComponentName componentName = new ComponentName(App.application.getApplicationContext(), WeatherWidget4x2.class);
                // Merges the same views into every instance of the 4x2 widget, so its click action
                // stays.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(componentName), views);

            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the update is abandoned and the widget keeps its
            // previous views.
            e.printStackTrace();
        }

    }

    /**
     * Besides basic and now it reads only forecast day 0, so one forecast entry is enough here.
     */
    public static void update4x1() {
        //获取城市集合中的第一个城市的id
        String cityId = App.SP.getString("City0", "");
        //获取缓存的数据，用于填充视图
        JSONObject weatherJSON = App.CACHE.getAsJSONObject(cityId);

        gson = new Gson();

        AppWidgetManager awm = AppWidgetManager.getInstance(App.application);
        RemoteViews views = new RemoteViews(App.application.getPackageName(), R.layout.widget_4x1);
        try {
            if (weatherJSON != null) {
                JSONObject basic = weatherJSON.getJSONObject("basic");
                BasicBean basicBean = gson.fromJson(basic.toString(), BasicBean.class);
                JSONObject now = weatherJSON.getJSONObject("now");
                RealTimeBean realTimeBean = gson.fromJson(now.toString(), RealTimeBean.class);

                //温度显示
                String tmp = realTimeBean.getTmp();
                //位置显示
                String city = basicBean.getCity();
                //描述
                String type = realTimeBean.getCond().getTxt();
                //描述图标surce
                String typeCode = realTimeBean.getCond().getCode();

                //当天天气
                JSONArray daily_forecast = weatherJSON.getJSONArray("daily_forecast");
                DailyForecastBean dailyForecastBean = gson.fromJson(daily_forecast.get(0).toString(), DailyForecastBean.class);

                //获取真实时间
                long realTime = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
                String time = simpleDateFormat.format(new Date(realTime));

                //最高温度
                String max = dailyForecastBean.getTmp().getMax();
                //最低温度
                String min = dailyForecastBean.getTmp().getMin();

                //设置气温
                views.setTextViewText(R.id.tv_widget_temp, tmp);
                //城市名
                views.setTextViewText(R.id.tv_widget_4x1_city_type, city + "  " + type);
                //最高最低气温
                views.setTextViewText(R.id.tv_widget_4x1_temp, min + "℃" + "~" + max + "℃");


                //图片资源名
                String imageResourse = null;
                // Same hour rule as update4x2: night_ icons for 18 to 05, day_ otherwise.
                for (String nightTime : nightTimes) {
                    if (nightTime.equals(time)) {
                        imageResourse = "night_" + typeCode;
                        break;
                    } else
                        imageResourse = "day_" + typeCode;
                }
                int drawable = App.application.getResources().getIdentifier(imageResourse, "drawable", App.application.getPackageName());

                views.setImageViewResource(R.id.iv_widget_4x1_image, drawable);

                //更新
                ComponentName componentName = new ComponentName(App.application.getApplicationContext(), WeatherWidget4x1.class);
                // Merges the same views into every instance of the 4x1 widget, so its click action
                // stays.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(componentName), views);

            }
        } catch (JSONException e) {
            // Any JSON error leaves the 4x1 widget as it was drawn before.
            e.printStackTrace();
        }

    }
}
