/*
 * Refreshes the cached weather of every saved city on a background thread, then redraws the
 * enabled widgets and broadcasts one result. The city list comes from the preferences keys
 * CityLength and City0 to City{n-1}. Each city is fetched through getWeatherData, which tries the
 * API keys in turn, and the reply is stored in App.CACHE under the city id, with its air-quality
 * object under the id plus "aqiJSON". When a city's own reply has no aqi, the air-quality block is
 * requested again for a derived parent id. The 4x1 and 4x2 flags, kept by the widget providers,
 * decide which widgets are redrawn.
 */
package com.talretix.easyweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.utils.StreamTools;
import com.talretix.easyweather.widget.WidgetController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWeatherService extends Service {
    private static final String TAG="UpdateWeatherService";

    /**
     * Scratch ids for the parent-city lookup, overwritten for each city that lacks its own aqi.
     */
    private String subCityId, aqiCityId;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        // Asks for the service to stop at once; the thread started below still does the whole
        // refresh and reports by broadcast.
        stopSelf();

        new Thread() {
            private JSONObject weatherData;
            private boolean hasAqi;
            private String cityId;

            @Override
            public void run() {
                // A single intent carries the result: a city that failed leaves its reason, and
                // "success" is put only when none did.
                Intent intent = new Intent("com.talretix.easyweather.service.UpdateWeatherService");
                //获取城市长度
                int cityLength = App.SP.getInt("CityLength", 0);
                //判断获取到的城市，若不等于0则进行刷新动作
                if (cityLength != 0) {
                    //应用数据缓存
                    for (int i = 0; i < cityLength; i++) {

                        //获取城市
                        cityId = App.SP.getString("City" + i, "");

                        // A null result covers a failed connection, an error status and running
                        // out of keys alike, so all of them lead to the same reason text.
                        weatherData = getWeatherData(cityId);
                        if (weatherData != null) {
                            // The whole reply is cached, including daily_forecast, which
                            // WidgetController reads for City0.
                            App.CACHE.put(cityId, weatherData, 864000);

                            //检验是否获取到污染指数AQI
                            hasAqi = weatherData.has("aqi");
                            if (hasAqi) {
                                try {
                                    App.CACHE.put(cityId + "aqiJSON", weatherData.getJSONObject("aqi"), 864000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //获取省份识别码
                                String provinceId = cityId.substring(0, 5);
                                //暂时过的去吧，用aqi1
                                if ("10101".equals(provinceId) || "10102".equals(provinceId) || "10103".equals(provinceId) || "10104".equals(provinceId)) {
                                    // Example: 101010300 keeps its first six digits, 101010, and
                                    // 101010100 becomes the id asked for air quality.
                                    subCityId = cityId.substring(0, 6);
                                    aqiCityId = subCityId + "100";
                                } else {
                                    //取上级城市的id，用它的AQI
                                    subCityId = cityId.substring(0, cityId.length() - 1);
                                    // Drops the last digit and appends 1: for 123456789 the lookup
                                    // id is 123456781.
                                    aqiCityId = subCityId + "1";

                                }
                                //检验AQI是否获取到
                                JSONObject aqiData = getWeatherData(aqiCityId);
                                // If the second request fails, no aqi entry is written, so an
                                // aqiJSON entry cached earlier for this city is left as it was.
                                hasAqi = aqiData != null && aqiData.has("aqi");
                                if (hasAqi) {//存入上级城市的aqi数据
                                    try {
                                        App.CACHE.put(cityId + "aqiJSON", aqiData.getJSONObject("aqi"), 864000);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {//连接失败
                            // Putting the same key again overwrites it, so one failure is enough
                            // for the broadcast to report an error, while the loop goes on with
                            // the remaining cities.
                            intent.putExtra("reason", "连接错误,如一直出现请将该问题反馈给我们");
                        }
                    }
                    //更新Widget
                    if (App.SP.getBoolean("4x2", false)) {
                        // Widgets read City0 from the cache just filled, so they are redrawn only
                        // after the loop has finished.
                        WidgetController.update4x2();
                    }
                    if (App.SP.getBoolean("4x1", false)) {
                        WidgetController.update4x1();
                    }

                    //反馈
                    if (!intent.hasExtra("reason")) {
                        intent.putExtra("reason", "success");
                    }
                    //刷新时间
                    App.EDIT.putLong("RefreshTime", System.currentTimeMillis());
                    //提交
                    App.EDIT.commit();

                } else {
                    //反馈
                    intent.putExtra("reason", "未添加城市");

                }
                // Sent from both branches, so a listener gets one reply per run, with success, the
                // connection error text or the no-city text as reason.
                sendBroadcast(intent);
            }
        }.start();
        super.onCreate();

    }

    /**
     * 依次用各个key请求城市的天气数据，失败时返回null
     */
    private JSONObject getWeatherData(String cityId) {
        try {

            String city = "CN" + cityId;
            // The keys come from a string-array resource; with an empty array the loop never runs
            // and null is returned.
            String[] keyArray = getResources().getStringArray(R.array.key);
            for (String key : keyArray) {
                String path = "https://api.heweather.com/x3/weather?cityid=" + city + "&key=" + key;//cityId
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(2000);

                // A reply other than 200 falls through to the next key without reading a body.
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream in = conn.getInputStream();
                    String json = StreamTools.readStream(in);
                    JSONObject jsonObj;

                    jsonObj = new JSONObject(json);
                    // Only the first entry of the top-level array is used; an empty array throws a
                    // JSONException, which the outer catch turns into null.
                    JSONArray jsonArray = jsonObj.getJSONArray("HeWeather data service 3.0");
                    JSONObject object = (JSONObject) jsonArray.get(0);
                    Log.i(TAG, "getWeatherData: "+ object);
                    String status = object.getString("status");
                    if ("ok".equals(status)) {
                        return object;
                    } else if ("no more requests".equals(status)) {//当前key访问次数过多，换下一个key
                        continue;
                    } else {
                        //记录问题到SP
                        App.EDIT.putString("ServiceErrorLog", status);
                        // Any other status is recorded in ServiceErrorLog, replacing the previous
                        // one, and ends the search without trying the later keys.
                        App.EDIT.commit();
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a timeout after the 2000 ms connect limit, ends the whole
            // search with null instead of moving on to the next key.
            e.printStackTrace();

        }
        return null;

    }


}
