/*
 * Keeps weather data and an ongoing notification up to date. In onCreate, and again on every
 * time-tick, time-change or screen-on broadcast, it runs updateWeather and then posts or cancels
 * notification 1, depending on the ShowStatusBar preference. updateWeather copies settings from
 * App.SP into fields that checkNightUpdate and checkBingWallpaper read later, so those two must
 * run after it in the same pass. The service never fetches data itself. It starts
 * UpdateWeatherService, and it builds the notification from the cached JSON of the first saved
 * city, City0. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.talretix.easyweather.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.talretix.easyweather.R;
import com.talretix.easyweather.activity.ContentActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.domain.BasicBean;
import com.talretix.easyweather.domain.DailyForecastBean;
import com.talretix.easyweather.domain.RealTimeBean;
import com.talretix.easyweather.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:检测更新天气是否更新，并显示在通知栏
 */
public class CoreService extends Service {

    /**
     * Time of the last refresh, read from RefreshTime (0 if there has been none). It is compared
     * with systemTime to decide whether to refresh, and showInStatusBar shows it as HH:mm.
     */
    private long refreshTime;
    private long systemTime;
    private String time;
    private int cityLength;
    private String city;
    /**
     * Minimum gap between timed refreshes in milliseconds. The default 10800000 is 3 hours.
     */
    private long sleepTime;
    private SimpleDateFormat df;
    private Gson gson;
    private JSONObject weatherJSON;
    private MyBroadcastReceiver myBroadcastReceiver;
    private int statusBarBackground;
    /**
     * Compared as two-digit HH strings with time, so 23:59 matches "23" and 07:00 matches nothing.
     */
    private String[] times = {"23", "00", "01", "02", "03", "04", "05", "06"};//关闭刷新时间段
    /**
     * True when the current hour is in times. Set on every updateWeather call.
     */
    private boolean stopTime;
    private boolean closeRefresh;
    /**
     * True when updateWeather has already started UpdateWeatherService in this pass because a city
     * had no cache.
     */
    private boolean cacheWasNull;
    private long bingWallpaperAge;
    private String modifiedDate;
    private String date;
    private boolean autoLocation;
    private boolean updateOnWiFi;
    private JSONObject weatherCache;
    /**
     * Hours 18 through 05 choose night_ icons in showInStatusBar. All other hours choose day_
     * icons.
     */
    private static String nightTimes[] = new String[]{"18", "19", "20", "21", "22", "23", "00", "01", "02", "03", "04", "05"};

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // gson must exist before showInStatusBar parses the cache. updateWeather must also run
        // first, because it loads refreshTime, which the notification shows.
        gson = new Gson();
        updateWeather();
        if (App.SP.getBoolean("ShowStatusBar", false)) {
            showInStatusBar();
        } else {
            NotificationManager cancelNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            cancelNotificationManager.cancel(1);
            cancelNotificationManager.cancelAll();
        }
        // 动态注册广播接收
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute, and only to receivers registered at runtime.
        // This makes the service re-check every minute while it is alive.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);//广播注销
        super.onDestroy();
    }

    /**
     * Loads settings and the current hour into fields. Network-dependent checks run only when
     * netType is not -1. The location check runs whether or not there is a network.
     */
    private void updateWeather() {
        cityLength = App.SP.getInt("CityLength", 0);
        sleepTime = App.SP.getLong("SleepTime", 10800000);
        refreshTime = App.SP.getLong("RefreshTime", 0);
        autoLocation = App.SP.getBoolean("AutoLocation", false);
        systemTime = System.currentTimeMillis();
        df = new SimpleDateFormat("HH");
        // For example, 23:15 gives "23", which is in times.
        time = df.format(systemTime);
        updateOnWiFi = App.SP.getBoolean("UpdateOnWiFi", false);
        closeRefresh = App.SP.getBoolean("CloseRefresh", true);
        // Each non-matching entry sets stopTime to false and a match sets it to true and breaks.
        // So the flag ends true only if some entry equals the hour.
        for (String time1 : times) {
            if (time1.equals(time)) {
                stopTime = true;
                break;
            } else {
                stopTime = false;
            }
        }
        // -1 is treated as no network. In the UpdateOnWiFi branch below, only the value 1 lets the
        // timed refresh run.
        int netType = CommonUtils.getNetype(this);
        if (netType != -1) {
            // Stops at the first city with no cached weather and asks for a full update;
            // checkNightUpdate then skips its own request for this check only.
            cacheWasNull = false;
            for (int x = 0; x < cityLength; x++) {
                city = App.SP.getString("City" + x, "");
                weatherCache = App.CACHE.getAsJSONObject(city);
                if (weatherCache == null) {
                    startService(new Intent(this, UpdateWeatherService.class));//请求数据
                    cacheWasNull = true;
                    break;
                }
            }
            // With UpdateOnWiFi set, checkNightUpdate runs only when netType is 1. Otherwise it
            // runs on any connected type.
            if (updateOnWiFi) {
                if (netType == 1) {
                    checkNightUpdate();
                }
            } else {
                checkNightUpdate();
            }
            if (App.SP.getBoolean("ShowBingWallpaper", false)) {
                checkBingWallpaper();
            }
        }
        if (autoLocation) {
            long lastLocationTime = App.SP.getLong("LastLocationTime", 0);
            // Re-locates at most once per 86,400,000 ms (24 hours). LastLocationTime is saved when
            // GetLocationService is started, not when a fix succeeds, so a failed fix is not
            // retried until a day later.
            if (systemTime - lastLocationTime > 24 * 60 * 60 * 1000) {
                startService(new Intent(this, GetLocationService.class));
                App.EDIT.putLong("LastLocationTime", systemTime);
                App.EDIT.commit();
            }
        }
    }

    //在通知栏显示天气信息
    private void showInStatusBar() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.status_bar_notifiction);
        String cityId = App.SP.getString("City0", "");
        // If City0 has no cache, nothing is posted. A missing JSON key throws JSONException, which
        // is caught, so notify is skipped then as well.
        weatherJSON = App.CACHE.getAsJSONObject(cityId);
        try {
            if (weatherJSON != null) {
                statusBarBackground = App.SP.getInt("StatusBarBackground", 0);
                JSONObject basic = weatherJSON.getJSONObject("basic");
                BasicBean basicBean = gson.fromJson(basic.toString(), BasicBean.class);
                JSONObject now = weatherJSON.getJSONObject("now");
                RealTimeBean realTimeBean = gson.fromJson(now.toString(), RealTimeBean.class);
                String tmp = realTimeBean.getTmp();
                String city = basicBean.getCity();
                String type = realTimeBean.getCond().getTxt();
                String typeCode = realTimeBean.getCond().getCode();
                JSONArray daily_forecast = weatherJSON.getJSONArray("daily_forecast");
                // The first daily_forecast entry supplies the min/max range shown.
                DailyForecastBean dailyForecastBean = gson.fromJson(daily_forecast.get(0).toString(), DailyForecastBean.class);
                String max = dailyForecastBean.getTmp().getMax();
                String min = dailyForecastBean.getTmp().getMin();
                String mTypeCode = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
                String time = simpleDateFormat.format(new Date());
                // For example, hour "19" matches and gives night_ plus the code. Hour "12" matches
                // no entry, so the last else leaves day_ plus the code.
                for (String nightTime : nightTimes) {
                    if (nightTime.equals(time)) {
                        mTypeCode = "night_" + typeCode;
                        break;
                    } else {
                        mTypeCode = "day_" + typeCode;
                    }
                }
                // The icon is looked up by drawable name, so each weather code needs day_ and
                // night_ drawables. getIdentifier returns 0 when no drawable has that name.
                int drawable = App.application.getResources().getIdentifier(mTypeCode, "drawable", App.application.getPackageName());
                remoteViews.setImageViewResource(R.id.iv_notification_image, drawable);
                remoteViews.setTextViewText(R.id.tv_notification_temp, tmp);
                remoteViews.setTextViewText(R.id.tv_notification_location_type, city + "   " + type);
                remoteViews.setTextViewText(R.id.tv_notification_temp_range, min + "℃" + "~" + max + "℃");
                df = new SimpleDateFormat("HH:mm");
                // This assigns the local time declared above, not the field. The field df now
                // holds an HH:mm format, but updateWeather and checkBingWallpaper create a new
                // format before using it.
                time = df.format(new Date(refreshTime));
                remoteViews.setTextViewText(R.id.tv_notification_update_time, time + "更新");
                Intent intent = new Intent(this, ContentActivity.class);
                // Uses a fresh request code for each rebuild, paired with FLAG_UPDATE_CURRENT for
                // the tap-to-open intent.
                int requestCode = (int) SystemClock.uptimeMillis();
                PendingIntent pendIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.rl_notification, pendIntent);
                builder.setOngoing(true);
                // The small icon is chosen by the temperature digits with any leading minus
                // dropped, so "-5" and "5" both give ic_notifi_5. tmp must not be empty for this
                // substring.
                String tmpTemp = tmp.substring(0, 1);
                if (tmpTemp.equals("-")) {
                    tmp = "ic_notifi_" + tmp.substring(1);
                } else {
                    tmp = "ic_notifi_" + tmp;
                }
                int tmpIcon = getResources().getIdentifier(tmp, "drawable", getPackageName());
                builder.setSmallIcon(tmpIcon);
                // StatusBarBackground 0, the default, shows the background image. Any other value
                // hides it.
                if (statusBarBackground == 0) {
                    remoteViews.setViewVisibility(R.id.iv_status_bar_background, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.iv_status_bar_background, View.GONE);
                }
                builder.setContent(remoteViews);
                NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 1 is also the id cancelled when ShowStatusBar is off. Posting again replaces
                // the earlier notification instead of adding one.
                mNotifyManager.notify(1, builder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the onCreate sequence for each of the three registered actions.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateWeather();
            if (App.SP.getBoolean("ShowStatusBar", false)) {
                showInStatusBar();
            } else {
                NotificationManager cancelNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                cancelNotificationManager.cancel(1);
                cancelNotificationManager.cancelAll();
            }
        }
    }

    /**
     * Reads systemTime and time from the most recent updateWeather, so it must be called after it.
     */
    private void checkBingWallpaper() {
        if (Environment.getExternalStorageDirectory() != null) {//SD卡是否可用
            String path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/splash";
            File file = new File(path);
            if (file.exists()) {
                df = new SimpleDateFormat("dd");
                date = df.format(new Date());
                modifiedDate = df.format(new Date(file.lastModified()));//获取文件最后更新时间,格式为天
                // Age in milliseconds since the splash file was last written.
                bingWallpaperAge = systemTime - file.lastModified();
                // Refreshes the splash wallpaper when the file is over a day old or its
                // day-of-month differs from today. The download is skipped during hour 00.
                if (bingWallpaperAge > 24 * 60 * 60 * 1000 || !date.equals(modifiedDate)) {
                    // For example, a file written at 23:50 yesterday and checked at 00:10 has a
                    // different day but falls in hour 00. The download therefore waits until the
                    // first tick in hour 01.
                    if (!time.equals("00")) {
                        CommonUtils.getImageURL();
                    }
                }
            } else {
                CommonUtils.getImageURL();//文件不存在时下载
            }
        }
    }

    /**
     * Starts UpdateWeatherService once at least sleepTime has passed since refreshTime, unless
     * updateWeather already started it. With defaults and a refresh at 09:00, a check at 12:00
     * gives exactly 3 hours and refreshes. With CloseRefresh on, a check at 23:30 is blocked by
     * stopTime.
     */
    private void checkNightUpdate() {
        if (closeRefresh) {//是否开启夜间刷新
            if (!stopTime && systemTime - refreshTime >= sleepTime && !cacheWasNull) {//夜间模式刷新时间段
                startService(new Intent(this, UpdateWeatherService.class));
            }
        } else {
            if (systemTime - refreshTime >= sleepTime && !cacheWasNull) {
                startService(new Intent(this, UpdateWeatherService.class));
            }
        }
    }
}
