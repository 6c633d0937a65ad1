/*
 * Read-only holder for current conditions: a nested condition pair, tmp and hum as strings, and
 * the WindBean shared with the daily forecast.
 */
package com.talretix.easyweather.domain;

/**
 * 实时天气，对应天气数据中的"now"
 */
public class RealTimeBean {
    private CondBean cond;
    private String tmp;
    private String hum;
    private WindBean wind;

    public CondBean getCond() {
        return cond;
    }

    public String getTmp() {
        return tmp;
    }

    public String getHum() {
        return hum;
    }

    public WindBean getWind() {
        return wind;
    }

    /**
     * Separate from DailyForecastBean.CondBean: this one holds only code and txt.
     */
    public static class CondBean {
        private String code;
        private String txt;

        public String getCode() {
            return code;
        }

        public String getTxt() {
            return txt;
        }
    }
}
