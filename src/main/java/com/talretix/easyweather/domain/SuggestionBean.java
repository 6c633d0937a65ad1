/*
 * Read-only holder for six life indices, each an IndexBean of two strings, brf and txt, with
 * getters only.
 */
package com.talretix.easyweather.domain;

/**
 * 生活指数，对应天气数据中的"suggestion"
 */
public class SuggestionBean {
    private IndexBean drsg;
    private IndexBean flu;
    private IndexBean cw;
    private IndexBean sport;
    private IndexBean uv;
    private IndexBean comf;

    public IndexBean getDrsg() {
        return drsg;
    }

    public IndexBean getFlu() {
        return flu;
    }

    public IndexBean getCw() {
        return cw;
    }

    public IndexBean getSport() {
        return sport;
    }

    public IndexBean getUv() {
        return uv;
    }

    public IndexBean getComf() {
        return comf;
    }

    /**
     * One holder type serves all six indices, so every getter here returns the same shape.
     */
    public static class IndexBean {
        private String brf;
        private String txt;

        public String getBrf() {
            return brf;
        }

        public String getTxt() {
            return txt;
        }
    }
}
