/*
 * Read-only holder of two strings, dir and sc, used by both RealTimeBean and DailyForecastBean.
 */
package com.talretix.easyweather.domain;

/**
 * 风向与风力，"now"和"daily_forecast"共用
 */
public class WindBean {
    private String dir;
    private String sc;

    public String getDir() {
        return dir;
    }

    public String getSc() {
        return sc;
    }
}
