/*
 * Feeds a six-cell strip of upcoming days from a forecast JSON object, one cell per entry of its
 * daily_forecast array after the first. Each getView parses that day with Gson into a
 * DailyForecastBean. It then fills in the date, a day-weather icon looked up by condition code,
 * the daytime condition and a min~max temperature. setSelectedItem picks which cell gets the
 * highlighted background; it defaults to 0, the first cell, and takes effect on the next redraw.
 */
package com.talretix.easyweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.domain.DailyForecastBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FutureWeatherAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Gson gson;
    private JSONObject weatherJSON;
    private int selectedItem;
    private DailyForecastBean dailyForecast;

    public FutureWeatherAdapter(Context context, JSONObject weatherJSON, Gson gson) {
        inflater = LayoutInflater.from(context);
        this.gson = gson;
        this.weatherJSON = weatherJSON;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        // Fixed at six cells, so the JSON needs at least seven daily entries, since the first is
        // skipped.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            convertView = inflater.inflate(R.layout.home_small_weather_item, parent, false);
            TextView tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
            ImageView ivWeatherImage = (ImageView) convertView.findViewById(R.id.iv_weather_image);
            TextView tvTemp = (TextView) convertView.findViewById(R.id.tv_temp);
            TextView tvWeatherInfo = (TextView) convertView.findViewById(R.id.tv_weather_info);
            LinearLayout llGridviewItem = (LinearLayout) convertView.findViewById(R.id.ll_gridview_item);

            // Tags the cell with -1 under the iv_life_icon key, the key LifeSuggestAdapter sets to
            // 1 on its views, so the two kinds of view differ by that tag.
            convertView.setTag(R.id.iv_life_icon, -1);

            JSONArray dailyArray = weatherJSON.getJSONArray("daily_forecast");
            // position + 1 skips the first daily entry, so cell 0 shows entry 1. If the array is
            // too short, the JSONException leaves the cell inflated but empty. The field keeps
            // only the last day parsed.
            dailyForecast = gson.fromJson(dailyArray.get(position + 1).toString(), DailyForecastBean.class);

            String date = dailyForecast.getDate();
            // Keeps the date text from the sixth character on, dropping its first five characters.
            String subDate = date.substring(5);

            String typeCode = dailyForecast.getCond().getCode_d();
            String type = dailyForecast.getCond().getTxt_d();
            String max = dailyForecast.getTmp().getMax();
            String min = dailyForecast.getTmp().getMin();

            tvWeek.setText(subDate);

            // Builds a drawable name from day_ plus the condition code and resolves it at run time
            // in the app's package; getIdentifier returns 0 when no such drawable exists.
            int drawable = App.application.getResources().getIdentifier("day_" + typeCode, "drawable", App.application.getPackageName());
            ivWeatherImage.setImageResource(drawable);

            tvWeatherInfo.setText(type);
            tvTemp.setText(min + "~" + max);

            // Only the selected cell changes background; the others keep the layout's default,
            // since each cell is freshly inflated.
            if (selectedItem == position) {
                llGridviewItem.setBackgroundResource(R.drawable.gridview_item_background);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
