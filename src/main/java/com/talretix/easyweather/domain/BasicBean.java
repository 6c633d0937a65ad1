/*
 * Read-only holder for the city name in the weather data's basic part.
 */
package com.talretix.easyweather.domain;

/**
 * 城市基本信息，对应天气数据中的"basic"
 */
public class BasicBean {
    private String city;

    public String getCity() {
        return city;
    }
}
