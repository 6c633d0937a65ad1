/*
 * Read-only holder for one day's forecast, grouping its values into nested holders plus the shared
 * WindBean; the class has getters only and assigns nothing.
 */
package com.talretix.easyweather.domain;

/**
 * 一天的预报，对应"daily_forecast"数组中的一项
 */
public class DailyForecastBean {
    private String date;
    private AstroBean astro;
    private CondBean cond;
    private TmpBean tmp;
    private WindBean wind;

    public String getDate() {
        return date;
    }

    public AstroBean getAstro() {
        return astro;
    }

    public CondBean getCond() {
        return cond;
    }

    public TmpBean getTmp() {
        return tmp;
    }

    public WindBean getWind() {
        return wind;
    }

    public static class AstroBean {
        private String sr;
        private String ss;

        public String getSr() {
            return sr;
        }

        public String getSs() {
            return ss;
        }
    }

    /**
     * All three values are kept as strings, code_d included.
     */
    public static class CondBean {
        private String code_d;
        private String txt_d;
        private String txt_n;

        public String getCode_d() {
            return code_d;
        }

        public String getTxt_d() {
            return txt_d;
        }

        public String getTxt_n() {
            return txt_n;
        }
    }

    /**
     * max and min are strings, so callers must parse them before any arithmetic.
     */
    public static class TmpBean {
        private String max;
        private String min;

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }
    }
}
