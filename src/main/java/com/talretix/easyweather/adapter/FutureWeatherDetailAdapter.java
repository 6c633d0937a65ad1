/*
 * Supplies six ViewPager pages, one per upcoming day in the forecast JSON, skipping the array's
 * first entry the same way the small forecast strip does. instantiateItem inflates a page and
 * parses its day with Gson into a DailyForecastBean. It fills in date, day and night condition,
 * wind direction and scale, temperature range, and sunrise and sunset, then adds the view to the
 * container. The view itself is returned as the page key. destroyItem removes that same view, and
 * isViewFromObject relies on view and key being one object.
 */
package com.talretix.easyweather.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.domain.DailyForecastBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FutureWeatherDetailAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final Gson gson;
    private JSONObject weatherJSON;
    private DailyForecastBean dailyForecast;

    public FutureWeatherDetailAdapter(Context context, JSONObject weatherJSON, Gson gson) {

        inflater = LayoutInflater.from(context);
        this.gson = gson;
        this.weatherJSON = weatherJSON;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.home_viewpager_item, container, false);
        // Same -1 marker under the iv_life_icon key as the small forecast cells use.
        view.setTag(R.id.iv_life_icon, -1);

        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView tvFutureDayInfo = (TextView) view.findViewById(R.id.tv_future_day_info);
        TextView tvFutureTemp = (TextView) view.findViewById(R.id.tv_future_temp);
        TextView tvRichu = (TextView) view.findViewById(R.id.tv_richu);
        TextView tvRiluo = (TextView) view.findViewById(R.id.tv_riluo);
        TextView tvFutureNightInfo = (TextView) view.findViewById(R.id.tv_future_night_info);
        TextView tvWind = (TextView) view.findViewById(R.id.tv_wind);
        TextView tvWindPower = (TextView) view.findViewById(R.id.tv_wind_power);

        try {
            JSONArray dailyArray = weatherJSON.getJSONArray("daily_forecast");
            // Page 0 shows daily entry 1. A missing entry throws a JSONException, caught below, so
            // that page is still added with empty text.
            dailyForecast = gson.fromJson(dailyArray.get(position + 1).toString(), DailyForecastBean.class);

            String date = dailyForecast.getDate();
            String dayType = dailyForecast.getCond().getTxt_d();
            String nightType = dailyForecast.getCond().getTxt_n();
            String riChu = dailyForecast.getAstro().getSr();
            String riLuo = dailyForecast.getAstro().getSs();
            String max = dailyForecast.getTmp().getMax();
            String min = dailyForecast.getTmp().getMin();
            String fengXiang = dailyForecast.getWind().getDir();
            String fengLi = dailyForecast.getWind().getSc();

            tvDate.setText(date);
            tvFutureDayInfo.setText("日间：" + dayType);
            tvFutureNightInfo.setText("夜间：" + nightType);
            tvWind.setText(fengXiang);
            // The wind scale gets the 级 suffix, and temperatures render as min℃/max℃.
            tvWindPower.setText(fengLi + "级");
            tvFutureTemp.setText(min + "℃/" + max + "℃");
            tvRichu.setText("日出：" + riChu);
            tvRiluo.setText("日落：" + riLuo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page is attached to the container here, as the pager expects, even when parsing
        // failed.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

}
