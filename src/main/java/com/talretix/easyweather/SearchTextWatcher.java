/*
 * Rebuilds the picker's search results after each edit and refreshes the list. Input made only of
 * ASCII letters merges findByPY results with findByPinYin results; other input goes to findCity;
 * blank input clears the searching flag.
 */
package com.talretix.easyweather;

import android.text.Editable;
import android.text.TextWatcher;

import com.talretix.easyweather.db.dao.CityListDao;

import java.util.HashMap;

/**
 * 搜索框：输入字母时按拼音首字母和全拼查找，否则按汉字查找；清空后回到全部城市
 */
public class SearchTextWatcher implements TextWatcher {
	private final SetCityActivity activity;

	public SearchTextWatcher(SetCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void afterTextChanged(Editable s) {
		String input = s.toString().trim();
		// Trimmed input decides the mode, so input of only spaces counts as empty and the full
		// list shows again.
		activity.searching = input.length() > 0;
		if (input.matches("[a-zA-Z]+")) {
			activity.searchResults = CityListDao.findByPY(input);
			for (HashMap<String, String> city : CityListDao.findByPinYin(input)) {
				// contains uses HashMap equality, so a city found by both lookups appears once,
				// with findByPY's results first.
				if (!activity.searchResults.contains(city)) {
					activity.searchResults.add(city);
				}
			}
		} else {
			activity.searchResults = CityListDao.findCity(input);
		}
		activity.cityAdapter.notifyDataSetChanged();
		activity.cityListView.setSelection(0);
	}
}
