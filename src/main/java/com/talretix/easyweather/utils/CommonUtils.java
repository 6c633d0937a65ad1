/*
 * Static helpers used across the app: a running-service check, a network-type code, a background
 * download of the splash text and picture, the saved city list, and the status bar height. The
 * city list lives in the preferences as CityLength plus keys City0 to City{n-1}. saveCity and
 * removeCity rewrite it from index 0 without gaps, which is the layout UpdateWeatherService loops
 * over and the widgets read City0 from. The splash download saves its text to preferences and
 * hands the decoded picture to storeToSDCard, which replaces a single cache file.
 */
package com.talretix.easyweather.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.talretix.easyweather.application.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Only a scratch slot for the id being read in saveCity and removeCity; it keeps the last id
     * read.
     */
    private static String city;

    /**
     * 检测Service是否启动
     */
    public static boolean checkRun(){
        // Scans at most 200 running services and stops at the first whose class name is the
        // CoreService one; false when none matches or the list is empty.
        ActivityManager am= (ActivityManager) App.application.getSystemService(Context.ACTIVITY_SERVICE);
        boolean flag=false;
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(200);
        for (int i = 0; i < runningServices.size(); i++) {
            ActivityManager.RunningServiceInfo info = runningServices.get(i);
            ComponentName componentName = info.service;
            String name = componentName.getClassName();
            if("com.talretix.easyweather.service.CoreService".equals(name)){
                flag =true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns -1 with no active network or a type other than mobile and Wi-Fi, 1 for Wi-Fi, 3 for
     * mobile when the extra info is cmnet in any letter case, and 2 for any other mobile
     * connection.
     */
    public static int getNetype(Context context) {
        //没有网络连接
        int netType = -1;
        //网络管理者
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取活动的网络信息
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                //如果为移动cmnet接入点
                if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        }
        return netType;
    }

    /**
     * 更新启动页图片
     */
    public static void getImageURL() {

        // Each call starts a new thread, so the fields below belong to one download and the caller
        // returns at once.
        new Thread() {
            private URL url;
            private HttpURLConnection connection;
            private int responseCode;
            private String desc, title;
            private String imageURL;
            private Bitmap bitmap;

            @Override
            public void run() {

                String path = "http://lab.example/api/bing.php";
                try {
                    url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(2000);
                    //访问成功
                    responseCode = connection.getResponseCode();
                    // Only a 200 reply updates SplashDesc and SplashTitle and sets imageURL; if a
                    // field is missing, getString throws and the picture step is never reached.
                    if (responseCode == 200) {
                        //获取服务器返回的json数据
                        InputStream inputStream = connection.getInputStream();
                        //转化为String类型
                        String json = StreamTools.readStream(inputStream);
                        JSONObject jsonObject = new JSONObject(json);
                        //存储到SP
                        desc = jsonObject.getString("desc");
                        title = jsonObject.getString("title");
                        imageURL = jsonObject.getString("url");
                        App.EDIT.putString("SplashDesc", desc);
                        App.EDIT.putString("SplashTitle", title);
                        App.EDIT.commit();
                    }
                    //获取图片
                    url = new URL(imageURL);
                    // Reached only with imageURL set by a 200 reply; otherwise building the URL
                    // before this line throws and the catch blocks end the run.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(2000);
                    //访问成功
                    responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        //获取服务器返回的图片数据
                        InputStream inputStream = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode; the picture stored
                        // before is then kept.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        //存储到本地
                        if (bitmap != null) {
                            storeToSDCard(bitmap);
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Every failure is only printed; the splash values stored before stay in
                    // place.
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * 储存至本地
     */
    private static void storeToSDCard(Bitmap bitmap) {
        File imageCache;
        // The picture goes to Android/data/<package>/cache/splash under external storage; nothing
        // is written when the directory call returns null.
        if (Environment.getExternalStorageDirectory() != null) {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/Android/data/" + App.application.getPackageName()
                    + "/cache");

            imageCache = new File(file, "splash");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The old picture is deleted first so createNewFile starts an empty file for the new
            // JPEG.
            if (imageCache.exists()) {
                imageCache.delete();
            }
            try {
                imageCache.createNewFile();
                FileOutputStream fos = new FileOutputStream(imageCache);
                // Quality 100 is the highest JPEG setting, so the least detail is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 将城市id储存到SharedPreferences，已存在则返回false
     */
    public static boolean saveCity(String cityId) {
        // Rebuilds the list in order without the matching id. Example: with A and B saved, saving
        // C writes City0=A, City1=B, City2=C and CityLength=3, while saving B returns false and
        // writes nothing.
        ArrayList<String> citys = new ArrayList<>();
        boolean result = true;
        //城市长度
        int cityLength = App.SP.getInt("CityLength", 0);
        for (int x = 0; x < cityLength; x++) {
            //获取当前城市Id
            city = App.SP.getString("City" + x, "");
            if (city.equals(cityId)) {
                result = false;
            } else {
                //将获取的城市Id放入数组集合
                citys.add(city);
            }
        }
        //如果添加的城市在之前有则不予添加，反之则添加成功
        if (result) {
            //把要添加的放入集合末尾，然后遍历存入
            citys.add(cityId);
            for (int y = 0; y < citys.size(); y++) {
                App.EDIT.putString("City" + y, citys.get(y));
            }
            //更新一下城市个数
            App.EDIT.putInt("CityLength", citys.size());
            //提交
            App.EDIT.commit();
        }

        return result;
    }

    /**
     * 将城市id移除SharedPreferences
     */
    public static void removeCity(int cityIndex) {
        // Example: with A, B and C saved, removeCity(1) writes City0=A, City1=C and CityLength=2;
        // the old City2 key stays stored but lies past the count. An index outside 0 to
        // CityLength-1 removes nothing, yet the list is still rewritten and committed.
        ArrayList<String> citys = new ArrayList<>();
        //城市长度
        int cityLength = App.SP.getInt("CityLength", 0);
        for (int x = 0; x < cityLength; x++) {
            //跳过要移除的城市index
            if (x != cityIndex) {
                //获取当前城市Id
                city = App.SP.getString("City" + x, "");
                citys.add(city);
            }
        }
        for (int y = 0; y < citys.size(); y++) {
            App.EDIT.putString("City" + y, citys.get(y));
        }
        //更新一下城市个数
        App.EDIT.putInt("CityLength", citys.size());
        //提交
        App.EDIT.commit();

    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension; getIdentifier gives 0 when it
        // does not exist, and the method then returns 0.
        int resourceId = App.application.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = App.application.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
