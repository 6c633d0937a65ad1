/*
 * Takes one location fix and turns it into a saved city. onStartCommand creates a fresh
 * LocationClient, configures it with initLocation and starts it. The listener then either
 * broadcasts a failure reason on the UpdateWeatherService action, or finds the place's id through
 * CityListDao and saves it with CommonUtils.saveCity. After a successful save it starts
 * UpdateWeatherService or CoreService, depending on CommonUtils.checkRun. Each listener branch
 * stops the client when it is done.
 */
package com.talretix.easyweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talretix.easyweather.db.dao.CityListDao;
import com.talretix.easyweather.utils.CommonUtils;

/**
 * 类描述:定位，反地理编码
 */
public class GetLocationService extends Service {

    /**
     * Null until the first onStartCommand. onDestroy calls stop on it, so it relies on
     * onStartCommand having run.
     */
    public LocationClient mLocationClient = null;
    /**
     * One listener instance is registered on every client this service creates.
     */
    public BDLocationListener myListener = new MyLocationListener();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates a new client on every start command, stopping the one before, so onDestroy and the
     * listener stop the only one running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数
        initLocation();
        mLocationClient.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * Must be called after the client is created and before start, because the options are applied
     * to mLocationClient.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要

        option.setEnableSimulateGps(true);
        //可选，设置是否允许模拟gps定位，默认是false

        option.setOpenGps(true);
        //可选，设置是否使用gps，默认false

        option.setLocationNotify(true);
        //可选，设置是否当gps有效时按照1S/1次频率输出GPS结果，默认false

        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // intent is used only after a successful save when checkRun is true. broadCast carries
            // the failure reason to receivers of the UpdateWeatherService action.
            Intent intent = new Intent(GetLocationService.this, UpdateWeatherService.class);
            Intent broadCast = new Intent("com.talretix.easyweather.service.UpdateWeatherService");
            broadCast.putExtra("reason", "定位失败");
            // The three SDK error location types each report failure and stop the client.
            if (location.getLocType() == BDLocation.TypeServerError) {
                sendBroadcast(broadCast);
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sendBroadcast(broadCast);
                mLocationClient.stop();
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sendBroadcast(broadCast);
                mLocationClient.stop();
            } else if ("中国".equals(location.getCountry())) {
                String province = location.getProvince();
                // Shortens the province to the form CityListDao is queried with. Five autonomous
                // regions are mapped by full name. Any other name loses its last character, so 四川省
                // becomes 四川.
                if ("内蒙古自治区".equals(province)) {
                    province = "内蒙古";
                } else if ("新疆维吾尔自治区".equals(province)) {
                    province = "新疆";
                } else if ("广西壮族自治区".equals(province)) {
                    province = "广西";
                } else if ("宁夏回族自治区".equals(province)) {
                    province = "宁夏";
                } else if ("西藏自治区".equals(province)) {
                    province = "西藏";
                } else {
                    province = province.substring(0, province.length() - 1);
                }
                String city = location.getCity();
                String county = location.getDistrict();
                // Lookup order is the district, then the district without its last character, then
                // the city, then the city without its last character. The first non-null id wins.
                String countyId = CityListDao.findByName(county, province);
                String cityId;
                if (countyId != null) {
                    // saveCity returning false means the city is already saved. In that case a
                    // toast is shown and no service is started.
                    boolean result = CommonUtils.saveCity(countyId);
                    if (result) {
                        // When checkRun is true, UpdateWeatherService is started directly.
                        // Otherwise CoreService is started, and its onCreate starts
                        // UpdateWeatherService when a city has no cache.
                        if (CommonUtils.checkRun()) {
                            startService(intent);
                        } else {
                            startService(new Intent(GetLocationService.this, CoreService.class));
                        }
                    } else {
                        Toast.makeText(GetLocationService.this, "城市已存在", Toast.LENGTH_SHORT).show();
                    }
                    mLocationClient.stop();
                } else {
                    // For example, a district 海淀区 is retried as 海淀.
                    county = county.substring(0, county.length() - 1);
                    countyId = CityListDao.findByName(county, province);
                    if (countyId != null) {
                        boolean result = CommonUtils.saveCity(countyId);
                        if (result) {
                            if (CommonUtils.checkRun()) {
                                startService(intent);
                            } else {
                                startService(new Intent(GetLocationService.this, CoreService.class));
                            }
                        } else {
                            Toast.makeText(GetLocationService.this, "城市已存在", Toast.LENGTH_SHORT).show();
                        }
                        mLocationClient.stop();
                    } else {
                        cityId = CityListDao.findByName(city, province);
                        if (cityId != null) {
                            boolean result = CommonUtils.saveCity(cityId);
                            if (result) {
                                if (CommonUtils.checkRun()) {
                                    startService(intent);
                                } else {
                                    startService(new Intent(GetLocationService.this, CoreService.class));
                                }
                            } else {
                                Toast.makeText(GetLocationService.this, "城市已存在", Toast.LENGTH_SHORT).show();
                            }
                            mLocationClient.stop();
                        } else {
                            // Last attempt: the city name without its final character, so 北京市
                            // becomes 北京.
                            city = city.substring(0, city.length() - 1);
                            cityId = CityListDao.findByName(city, province);
                            if (cityId != null) {
                                boolean result = CommonUtils.saveCity(cityId);
                                if (result) {
                                    if (CommonUtils.checkRun()) {
                                        startService(intent);
                                    } else {
                                        startService(new Intent(GetLocationService.this, CoreService.class));
                                    }
                                } else {
                                    Toast.makeText(GetLocationService.this, "城市已存在", Toast.LENGTH_SHORT).show();
                                }
                                mLocationClient.stop();
                            } else {
                                // All four lookups failed, so a location failure is reported.
                                sendBroadcast(broadCast);
                                mLocationClient.stop();
                            }
                        }
                    }
                }
            } else {
                sendBroadcast(broadCast);
                mLocationClient.stop();
            }
        }
    }
}
