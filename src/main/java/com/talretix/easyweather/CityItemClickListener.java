/*
 * Turns a tapped city row into a saved city id, then closes the picker with result code 1 and a
 * slide-out animation.
 */
package com.talretix.easyweather;

import android.view.View;
import android.widget.AdapterView;

import com.talretix.easyweather.db.dao.CityListDao;

import java.util.Map;

/**
 * 选中城市：保存其id为"city"，以结果码1返回
 */
public class CityItemClickListener implements AdapterView.OnItemClickListener {
	private final SetCityActivity activity;

	public CityItemClickListener(SetCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the row map's first entry is read.
		Map.Entry<?, ?> city = ((Map<?, ?>) parent.getAdapter().getItem(position)).entrySet().iterator().next();
		// The lookup gets the entry's value first and its key second.
		String cityId = CityListDao.findByName((String) city.getValue(), (String) city.getKey());
		activity.prefs.edit().putString("city", cityId).commit();
		activity.setResult(1);
		activity.finish();
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
