/*
 * Feeds the city picker's list from one of two activity lists, chosen on every call by the
 * searching flag, and shows each row map's first entry as key, a space, then value.
 */
package com.talretix.easyweather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 设置城市界面的列表：搜索时显示searchResults，否则显示cityList，每项为"省 城市"
 */
public class CityListAdapter extends BaseAdapter {
	private final SetCityActivity activity;

	public CityListAdapter(SetCityActivity activity) {
		this.activity = activity;
	}

	/**
	 * Read afresh on each call, so flipping searching and calling notifyDataSetChanged swaps the
	 * list without a new adapter.
	 */
	ArrayList rows() {
		return activity.searching ? activity.searchResults : activity.cityList;
	}

	@Override
	public int getCount() {
		return rows().size();
	}

	@Override
	public Object getItem(int position) {
		return rows().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row view when the list offers one.
		View view = convertView != null ? convertView : View.inflate(activity, R.layout.city_list_item, null);
		Map.Entry<?, ?> city = ((Map<?, ?>) getItem(position)).entrySet().iterator().next();
		((TextView) view.findViewById(R.id.tv_item_name)).setText(city.getKey() + " " + city.getValue());
		return view;
	}
}
