/*
 * Fetches weather for the city saved at the last index on a background thread and stores it in
 * App.CACHE. It reports the outcome with a broadcast on the UpdateWeatherService action whose
 * reason extra is added, 服务器错误 or 城市名为空. getWeatherData tries each key from R.array.key in order
 * against the weather endpoint. When the main response has no aqi object, the AQI of a related id
 * is fetched and cached under the original cityId.
 */
package com.talretix.easyweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.utils.StreamTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:获取新填加城市的天气
 */
public class GetWeatherService extends Service {

    private static final String TAG = "GetWeatherService";
    /**
     * subCityId and aqiCityId are set only on the fallback path when the main data lacks AQI.
     */
    private String subCityId;
    private String aqiCityId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // stopSelf ends the service right away. The thread below keeps running in the process and
        // does all of the work.
        stopSelf();
        new Thread() {
            private String cityId;

            @Override
            public void run() {
                Intent intent = new Intent("com.talretix.easyweather.service.UpdateWeatherService");
                int cityLength = App.SP.getInt("CityLength", 0);
                // Only the value from the last index survives, so cityId is City(CityLength - 1).
                // With CityLength 0 it stays null, and the 城市名为空 reason is sent.
                for (int x = 0; x < cityLength; x++) {
                    cityId = App.SP.getString("City" + x, "");
                }
                if (!TextUtils.isEmpty(cityId)) {
                    JSONObject weatherData = getWeatherData(cityId);
                    if (weatherData != null) {
                        // The weather is cached under the plain id, without the CN prefix that
                        // getWeatherData adds for the request.
                        App.CACHE.put(cityId, weatherData, 864000);
                        boolean hasAqi = weatherData.has("aqi");
                        if (hasAqi) {
                            try {
                                // AQI is stored under a separate key, cityId plus "aqiJSON".
                                App.CACHE.put(cityId + "aqiJSON", weatherData.getJSONObject("aqi"), 864000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When there is no AQI data, a fallback id is queried. For 1010x
                            // prefixes the first 6 digits plus "100" are used. Otherwise the last
                            // digit is replaced with "1", for example 101280604 gives 101280601.
                            // cityId must have at least 6 characters.
                            String provinceId = cityId.substring(0, 5);
                            if ("10101".equals(provinceId) || "10102".equals(provinceId) || "10103".equals(provinceId) || "10104".equals(provinceId)) {
                                subCityId = cityId.substring(0, 6);
                                aqiCityId = subCityId + "100";
                            } else {
                                subCityId = cityId.substring(0, cityId.length() - 1);
                                aqiCityId = subCityId + "1";
                            }
                            // A null result or a missing aqi object only skips the AQI cache
                            // entry. The reason still becomes added.
                            JSONObject aqiWeatherData = getWeatherData(aqiCityId);
                            boolean hasAqi2 = aqiWeatherData != null && aqiWeatherData.has("aqi");
                            if (hasAqi2) {
                                try {
                                    App.CACHE.put(cityId + "aqiJSON", aqiWeatherData.getJSONObject("aqi"), 864000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        intent.putExtra("reason", "added");
                    } else {
                        // Reached when getWeatherData returned null for the main id, whether from
                        // an error status, a non-200 response on every key, or an exception.
                        intent.putExtra("reason", "服务器错误");
                    }
                } else {
                    intent.putExtra("reason", "城市名为空");
                }
                sendBroadcast(intent);
            }
        }.start();
        super.onCreate();
    }

    /**
     * Prefixes CN to the id and tries the keys in order. A non-200 response or the status "no more
     * requests" moves on to the next key. Any other non-ok status is saved as ServiceErrorLog and
     * returns null. An exception, such as the 2000 ms connect timeout or bad JSON, returns null
     * without trying the remaining keys.
     */
    private JSONObject getWeatherData(String cityId) {
        try {
            JSONObject object;
            cityId = "CN" + cityId;
            String[] keyArray = getResources().getStringArray(R.array.key);
            for (String key : keyArray) {
                String path = "https://api.heweather.com/x3/weather?cityid=" + cityId + "&key=" + key;
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(2000);
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream in = conn.getInputStream();
                    String json = StreamTools.readStream(in);
                    JSONObject jsonObj = new JSONObject(json);
                    // The payload is the first element of the array under "HeWeather data service
                    // 3.0". Its status field decides the outcome.
                    JSONArray jsonArray = jsonObj.getJSONArray("HeWeather data service 3.0");
                    object = (JSONObject) jsonArray.get(0);
                    Log.i(TAG, "getWeatherData: " + object);
                    String status = object.getString("status");
                    if ("ok".equals(status)) {
                        return object;
                    } else if (!"no more requests".equals(status)) {
                        App.EDIT.putString("ServiceErrorLog", status);
                        App.EDIT.commit();
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
