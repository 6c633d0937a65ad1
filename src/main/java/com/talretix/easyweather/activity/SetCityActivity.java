/*
 * Lets the user pick a city and returns its id to the calling screen as extra "city" with result
 * code 1. The list starts with provinces from CityListDao; tapping one swaps in that province's
 * cities, and tapping a city finishes the screen. Typing replaces the list with "province city"
 * search matches, and tapping one of those finishes at once. The names list, the saved province
 * and ITEMISCLICKED are shared by the adapter, the tap listener, the text watcher and both back
 * paths.
 */
package com.talretix.easyweather.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.db.dao.CityListDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetCityActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.iv_set_back)
	ImageView ivSetCityBack;
	@InjectView(R.id.et_search_city)
	EditText etSearchCity;
	@InjectView(R.id.lv_name)
	ListView lvName;
	@InjectView(R.id.setcity_color)
	LinearLayout setcityColor;

	private ArrayList<String> names = new ArrayList<>();
	private CityListAdapter cityListAdapter;
	private MyListViewItemClickListener myListViewItemClickListener;
	private String cityId;
	private MyTextWatcher myTextWatcher;
	/**
	 * True only while the list shows one province's cities. It is static, so it holds one value
	 * for the class rather than one per instance.
	 */
	private static boolean ITEMISCLICKED = false;
	/**
	 * Set when a province is tapped, and passed to findByName with the tapped city name.
	 */
	private String province;
	private String color;

	@Override
	protected int initLayoutResId() {
		return R.layout.activity_set_city;
	}

	/**
	 * initData parses color, so this must run first; a null string would make Color.parseColor
	 * fail.
	 */
	@Override
	protected void initView() {
		//获取主题色
		color = App.SP.getString("color", "#3F51B5");
	}

	@Override
	protected void initData() {
		setcityColor.setBackgroundColor(Color.parseColor(color));
		//获取省份信息
		names = CityListDao.findProvince();

		//创建适配器
		cityListAdapter = new CityListAdapter();
		// The adapter reads the names field on every call instead of keeping its own list, so each
		// later reassignment of names shows after notifyDataSetChanged.
		myTextWatcher = new MyTextWatcher();
		lvName.setAdapter(cityListAdapter);

		//创建listview item点击事件监听器
		myListViewItemClickListener = new MyListViewItemClickListener();
		lvName.setOnItemClickListener(myListViewItemClickListener);

		//设置指定listview的布局动画
		lvName.setLayoutAnimation(leftToRight());

		//设置输入框内容变化监听器
		etSearchCity.addTextChangedListener(myTextWatcher);

		//设置左上角返回图片的点击监听器
		ivSetCityBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_set_back:
				// At city level the back icon returns to the province list instead of closing the
				// screen, and clears the search box so a tap on a province is not read as a search
				// result.
				if (ITEMISCLICKED) {
					// Clearing the box also fires MyTextWatcher.onTextChanged, whose empty-text
					// branch likewise reloads provinces and clears the flag.
					etSearchCity.setText("");
					//获取省份信息
					names = CityListDao.findProvince();
					cityListAdapter.notifyDataSetChanged();

					//设置指定listview的布局动画
					lvName.setLayoutAnimation(leftToRight());

					//修改ITEMCLICKED标记
					ITEMISCLICKED = false;
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (ITEMISCLICKED) {
			etSearchCity.setText("");
			//获取省份信息
			names = CityListDao.findProvince();
			cityListAdapter.notifyDataSetChanged();

			//设置指定listview的布局动画
			lvName.setSelection(0);
			lvName.setLayoutAnimation(leftToRight());

			//修改ITEMCLICKED标记
			ITEMISCLICKED = false;
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	class ViewHolder {
		TextView tvItemName;
	}

	private class CityListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(SetCityActivity.this, R.layout.city_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvItemName.setText(names.get(position));
			return convertView;
		}
	}

	//城市列表item点击事件监听器
	private class MyListViewItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * A search row "A B" is split at its spaces: index 0, "A", is passed as the province and
		 * index 1, "B", as the city name. This matches how onTextChanged joins each map key and
		 * value with one space.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//先判断输入框是否为空
			if (TextUtils.isEmpty(etSearchCity.getText().toString().trim())) {
				//判断此次点击操作之前ItemClicked值
				if (ITEMISCLICKED) {
					// Flag true and box empty: the rows are cities of the saved province, so the
					// name and province together find the id.
					cityId = CityListDao.findByName(names.get(position), province);
					Intent intent = new Intent();
					intent.putExtra("city", cityId);
					setResult(1, intent);

					//修改ITEMCLICKED标记
					ITEMISCLICKED = false;

					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else {
					// Flag false: the tapped row is a province. It is kept for the lookup above,
					// and its cities replace the list.
					province = names.get(position);
					//获取点击条目对应的城市信息
					names = CityListDao.findByProvince(names.get(position));
					cityListAdapter.notifyDataSetChanged();

					//设置点击listview之后，指定listview的布局动画，
					lvName.setSelection(0);
					lvName.setLayoutAnimation(leftToRight());
					//修改ITEMCLICKED标记
					ITEMISCLICKED = true;
				}
			} else {
				//根据条目中的名字获取对应的城市id
				cityId = CityListDao.findByName(names.get(position).split(" ")[1], names.get(position).split(" ")[0]);
				Intent intent = new Intent();
				intent.putExtra("city", cityId);
				setResult(1, intent);

				//修改ITEMCLICKED标记
				ITEMISCLICKED = false;

				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}
	}

	//listview item项目的动画
	protected LayoutAnimationController leftToRight() {
		// Each row starts one full width of itself to the left and slides into place with no
		// vertical move.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		int duration = 300;
		animation.setDuration(duration);
		// The 0.1f delay is a fraction of the 300 ms duration, so each row starts 30 ms after the
		// one before it, in list order.
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.1f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	//输入框文本变化监听器
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(s.toString().trim())) {
				//修改ITEMCLICKED标记
				ITEMISCLICKED = false;
				//输入框清空时，获取省份
				names = CityListDao.findProvince();
				cityListAdapter.notifyDataSetChanged();
				lvName.setLayoutAnimation(leftToRight());
			} else {
				//清除names
				names.clear();
				//正则匹配，用于确定输入框当前是输入汉字还是字母，不同的输入做不同的查询
				Pattern pattern = Pattern.compile("[a-zA-Z]");
				String input = s.toString();
				// Only the last character picks the query. For "bj" the input becomes "j", a
				// letter, so the two pinyin lookups run. A trailing space or any other non-letter
				// sends the whole trimmed text to findCity.
				if (s.length() > 1) {
					input = s.toString().substring(s.length() - 1, s.length());
				}
				Matcher matcher = pattern.matcher(input);
				if (matcher.matches()) {
					//此次输入框内容为字母
					ArrayList<HashMap<String, String>> cities = CityListDao.findByPY(s.toString().trim());
					// Each map key is written first and its value second; onItemClick later splits
					// rows in that same order.
					for (HashMap<String, String> city : cities) {
						Set<String> provinceNames = city.keySet();
						for (String provinceName : provinceNames) {
							names.add(provinceName + " " + city.get(provinceName));
						}
					}
					// The full-pinyin lookup adds only strings the first lookup did not already
					// produce, so a city matched both ways appears once.
					ArrayList<HashMap<String, String>> cities2 = CityListDao.findByPinYin(s.toString().trim());
					for (HashMap<String, String> city : cities2) {
						Set<String> provinceNames = city.keySet();
						for (String provinceName : provinceNames) {
							if (!names.contains(provinceName + " " + city.get(provinceName))) {
								names.add(provinceName + " " + city.get(provinceName));
							}
						}
					}
				} else {
					//此次输入框内容不是字母
					//根据当前输入框的内容，模糊匹配所有城市中包含该字符串的所有城市名字
					ArrayList<HashMap<String, String>> cities = CityListDao.findCity(s.toString().trim());
					if (cities.size() > 0) {
						for (HashMap<String, String> city : cities) {
							Set<String> provinceNames = city.keySet();
							for (String provinceName : provinceNames) {
								names.add(provinceName + " " + city.get(provinceName));
							}
						}
					}
				}
			}

			// This runs in both branches, so the list animates in again after every change to the
			// text.
			lvName.setLayoutAnimation(leftToRight());
			cityListAdapter.notifyDataSetChanged();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume, and in onPause its pause, to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
