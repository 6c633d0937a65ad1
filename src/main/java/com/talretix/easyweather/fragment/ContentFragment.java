/*
 * Displays one city's weather page from JSON held in App.CACHE: current conditions, today's range,
 * air quality, a forecast grid with a matching detail pager, and a grid of life suggestions.
 * onCreateView injects the views and calls initView, which loads the weather and AQI JSON, builds
 * the three adapters from the weather JSON, fills the header through setWeatherInfo and
 * updatePM25, and attaches listeners. One item-click listener serves both grids, and it and the
 * page listener keep the forecast grid's highlight and the pager's page in step. The clicked flag
 * is state shared between the life-suggest adapter and its grid's column count.
 */
package com.talretix.easyweather.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.adapter.FutureWeatherAdapter;
import com.talretix.easyweather.adapter.FutureWeatherDetailAdapter;
import com.talretix.easyweather.adapter.LifeSuggestAdapter;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.domain.AQIBean;
import com.talretix.easyweather.domain.BasicBean;
import com.talretix.easyweather.domain.DailyForecastBean;
import com.talretix.easyweather.domain.RealTimeBean;
import com.talretix.easyweather.view.WrapContentHeightViewPager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one city's cached weather; the city must be set through setFragmentData before the view is
 * created, since initView reads the cache by that key.
 */
public class ContentFragment extends Fragment {
    @InjectView(R.id.iv_weatherImage)
    ImageView ivWeatherImage;//天气图标
    @InjectView(R.id.tv_location)
    TextView tvLocation;//位置
    @InjectView(R.id.tv_weekAndTemp)
    TextView tvWeekAndTemp;//天气类别与温度范围
    @InjectView(R.id.tv_temperature)
    TextView tvTemperature;//实时温度
    @InjectView(R.id.tv_start_of_temperature)
    TextView tvStartOfTemperature;//零下时显示的负号
    @InjectView(R.id.iv_temperature)
    ImageView ivTemperature;
    @InjectView(R.id.tv_wind)
    TextView tvWind;//风向
    @InjectView(R.id.tv_windPower)
    TextView tvWindPower;//风力
    @InjectView(R.id.iv_dity)
    ImageView ivDity;
    @InjectView(R.id.tv_dity)
    TextView tvDity;//湿度
    @InjectView(R.id.gv_home_item)
    GridView gvHomeItem;//未来天气概览
    @InjectView(R.id.vp_future_detail)
    WrapContentHeightViewPager vpFutureDetail;//未来天气详细信息
    @InjectView(R.id.tv_quality)
    TextView tvQuality;//空气质量
    @InjectView(R.id.gv_life_suggest)
    GridView gvLifeSuggest;//生活指数概览

    /**
     * Cache key for the weather JSON; the AQI JSON sits under this key plus "aqiJSON".
     */
    private String city;
    private JSONObject weatherJSON;
    private FutureWeatherAdapter futureWeatherAdapter;
    private LifeSuggestAdapter lifeSuggestAdapter;
    private FutureWeatherDetailAdapter futureWeatherDetailAdapter;
    private Gson gson;
    private MyItemClickListener myItemClickListener;
    /**
     * Two-digit hours of the refresh time that select the night icon set, covering 18:00 through
     * 05:59.
     */
    private String[] nightTimes = {"18", "19", "20", "21", "22", "23", "00", "01", "02", "03", "04", "05"};
    /**
     * True while the life-suggest grid is in its one-column expanded state; handed to the adapter
     * when it is built and flipped by item clicks.
     */
    private boolean clicked = false;
    private JSONObject aqiJSON;

    public void setFragmentData(String city) {
        this.city = city;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_content, container, false);
        //初始化组件
        ButterKnife.inject(this, view);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        initView();
        return view;
    }

    public void initView() {
        gson = new Gson();
        // If the cache returns null here, nothing below runs: the views keep their layout defaults
        // and no listeners are attached.
        weatherJSON = App.CACHE.getAsJSONObject(city);
        aqiJSON = App.CACHE.getAsJSONObject(city + "aqiJSON");
        if (weatherJSON != null) {
            futureWeatherAdapter = new FutureWeatherAdapter(getActivity(), weatherJSON, gson);
            futureWeatherDetailAdapter = new FutureWeatherDetailAdapter(getActivity(), weatherJSON, gson);
            lifeSuggestAdapter = new LifeSuggestAdapter(getActivity(), weatherJSON, gson, clicked);
            setWeatherInfo();
            gvHomeItem.setAdapter(futureWeatherAdapter);
            vpFutureDetail.setAdapter(futureWeatherDetailAdapter);
            // Starts the detail pager on the first forecast day.
            vpFutureDetail.setCurrentItem(0);
            updatePM25();
            gvLifeSuggest.setAdapter(lifeSuggestAdapter);
            myItemClickListener = new MyItemClickListener();
            gvHomeItem.setOnItemClickListener(myItemClickListener);
            gvLifeSuggest.setOnItemClickListener(myItemClickListener);
            vpFutureDetail.addOnPageChangeListener(new MyPageChangeListener());
            // The AQI dialog reads aqiJSON, so the tap listener is attached only when it was
            // found; otherwise updatePM25 shows the no-data text and taps do nothing.
            if (aqiJSON != null) {
                tvQuality.setOnClickListener(new MyClickListener());
            }
        }
    }

    /**
     * Fills the header from the "now", "daily_forecast" and "basic" objects. Every JSON lookup
     * runs before the first view update, so a missing key throws JSONException before any view
     * changes and the catch only logs it.
     */
    public void setWeatherInfo() {
        //得到实时天气
        String max;//最高气温
        String min;//最低气温
        String type;//天气类别
        String tmp;//实时气温
        String fengXiang;//风向
        String fengLi;//风力
        String hum;//湿度
        String time;//刷新天气时的时间
        String location;//城市名
        try {
            JSONObject now = weatherJSON.getJSONObject("now");
            RealTimeBean realTimeBean = gson.fromJson(now.toString(), RealTimeBean.class);
            //得到未来最高最低气温数据
            JSONArray daily_forecast = weatherJSON.getJSONArray("daily_forecast");
            // The first forecast entry is taken as today and supplies the min and max of the range
            // line.
            DailyForecastBean dailyForecastBean = gson.fromJson(daily_forecast.get(0).toString(), DailyForecastBean.class);
            max = dailyForecastBean.getTmp().getMax();
            min = dailyForecastBean.getTmp().getMin();
            type = realTimeBean.getCond().getTxt();
            String typeCode = realTimeBean.getCond().getCode();
            tmp = realTimeBean.getTmp();
            fengXiang = realTimeBean.getWind().getDir();
            fengLi = realTimeBean.getWind().getSc();
            hum = realTimeBean.getHum();
            // With no stored refresh time the default 0 formats as the epoch in the device's zone,
            // e.g. 08:00 at UTC+8, which picks the day icon.
            long refreshTime = App.SP.getLong("RefreshTime", 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            time = simpleDateFormat.format(new Date(refreshTime));
            JSONObject basic = weatherJSON.getJSONObject("basic");
            location = gson.fromJson(basic.toString(), BasicBean.class).getCity();
            //按刷新时间选择日间或夜间天气图标
            String imageResourse = null;
            // Builds "night_" plus the condition code when the refresh hour is in nightTimes and
            // "day_" plus it otherwise: a refresh at 19:42 gives hour "19", which matches and
            // breaks out. Each non-match rewrites the day name, so only a match leaves the night
            // name in place.
            for (String s : nightTimes) {
                if (s.equals(time.substring(0, 2))) {
                    imageResourse = "night_" + typeCode;
                    break;
                } else {
                    imageResourse = "day_" + typeCode;
                }
            }
            // The drawable is resolved by name at run time, so every condition code needs both a
            // day_ and a night_ drawable named after it.
            int drawable = getResources().getIdentifier(imageResourse, "drawable", App.application.getPackageName());
            ivWeatherImage.setImageResource(drawable);
            tvLocation.setText(location);
            tvWeekAndTemp.setText(type + " " + min + "℃~" + max + "℃");
            // A leading minus goes to its own view so the digits keep their place: "-3" shows the
            // sign view and "3", while "12" hides the sign view with INVISIBLE, which keeps its
            // space in the layout.
            String tmpTemp = tmp.substring(0, 1);
            if (tmpTemp.equals("-")) {
                tvStartOfTemperature.setVisibility(View.VISIBLE);
                tvTemperature.setText(tmp.substring(1));
            } else {
                tvStartOfTemperature.setVisibility(View.INVISIBLE);
                tvTemperature.setText(tmp);
            }
            ivTemperature.setVisibility(View.VISIBLE);
            tvWind.setText(fengXiang);
            tvWindPower.setText(fengLi + "级");
            tvDity.setText(hum + "%");
            ivDity.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields; they are bound again the next time onCreateView runs.
        ButterKnife.reset(this);
        // A new view's life grid starts with the layout's three columns, so it starts with tiles.
        clicked = false;
    }

    /**
     * Shows a dialog with AQI, PM10 and PM2.5 read from aqiJSON; it is attached only when aqiJSON
     * was found, so aqiJSON is non-null whenever it runs.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.home_qual_details, null);
            builder.setView(view);
            TextView tvAqi = (TextView) view.findViewById(R.id.tv_aqi);
            TextView tvPM10 = (TextView) view.findViewById(R.id.tv_pm10);
            TextView tvPM25 = (TextView) view.findViewById(R.id.tv_pm25);
            String aqi;
            String pm25;
            String pm10;
            AQIBean aqiBean = gson.fromJson(aqiJSON.toString(), AQIBean.class);
            aqi = aqiBean.getCity().getAqi();
            pm25 = aqiBean.getCity().getPm25();
            pm10 = aqiBean.getCity().getPm10();
            tvAqi.setText("AQI：" + aqi);
            tvPM10.setText("PM10：" + pm10);
            tvPM25.setText("PM2.5：" + pm25);
            // show builds and displays the dialog in one call; a fresh dialog and content view are
            // inflated on every tap.
            builder.show();
        }
    }

    /**
     * Maps the cached AQI to a grade label in the bands (0,50], (50,100], (100,150], (150,200],
     * (200,300] and above 300; e.g. 75 gives 良. A value of 0 or below matches no band and leaves
     * the text unchanged, and a non-numeric AQI makes parseInt throw NumberFormatException.
     */
    private void updatePM25() {
        String s;
        if (aqiJSON == null) {
            tvQuality.setText("空气：暂无");
        } else {
            AQIBean aqiBean = gson.fromJson(aqiJSON.toString(), AQIBean.class);
            s = aqiBean.getCity().getAqi();
            int aqi = Integer.parseInt(s);
            if (aqi > 0 && aqi <= 50) {
                tvQuality.setText("空气：优");
            } else if (aqi > 50 && aqi <= 100) {
                tvQuality.setText("空气：良");
            } else if (aqi > 100 && aqi <= 150) {
                tvQuality.setText("空气：轻度污染");
            } else if (aqi > 150 && aqi <= 200) {
                tvQuality.setText("空气：中度污染");
            } else if (aqi > 200 && aqi <= 300) {
                tvQuality.setText("空气：重度污染");
            } else if (aqi > 300) {
                tvQuality.setText("空气：严重污染");
            }
        }
    }

    /**
     * Shared by both grids; every clicked item view must carry an Integer tag under
     * R.id.iv_life_icon, since a missing tag fails when unboxed.
     */
    private class MyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int tag = (Integer) view.getTag(R.id.iv_life_icon);
            // Tag 1 toggles the life-suggest grid between one column (expanded) and three, then
            // tells the adapter which item was clicked. Any other tag is treated as a forecast
            // tile: it is highlighted and the pager scrolls to the same position, so grid
            // positions must match pager pages.
            if (tag == 1) {
                clicked = !clicked;
                if (clicked) {
                    gvLifeSuggest.setNumColumns(1);
                } else {
                    gvLifeSuggest.setNumColumns(3);
                }
                lifeSuggestAdapter.setAdapterData(clicked, position);
                lifeSuggestAdapter.notifyDataSetChanged();
            } else {
                futureWeatherAdapter.setSelectedItem(position);
                futureWeatherAdapter.notifyDataSetChanged();
                // When the page actually changes, this also fires
                // MyPageChangeListener.onPageSelected, which sets the same selected item again.
                vpFutureDetail.setCurrentItem(position, true);
            }
        }
    }

    /**
     * Keeps the forecast grid's highlight on the day shown when the user swipes the detail pager;
     * only page selection matters, so the scroll callbacks stay empty.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            futureWeatherAdapter.setSelectedItem(position);
            futureWeatherAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
