/*
 * Read-only holder for the air-quality part of the weather data; it has getters only, and nothing
 * in this class sets its fields.
 */
package com.talretix.easyweather.domain;

/**
 * 空气质量，对应天气数据中的"aqi"
 */
public class AQIBean {
    private CityBean city;

    public CityBean getCity() {
        return city;
    }

    public static class CityBean {
        private String aqi;
        private String pm25;
        private String pm10;

        public String getAqi() {
            return aqi;
        }

        public String getPm25() {
            return pm25;
        }

        public String getPm10() {
            return pm10;
        }
    }
}
