/*
 * Lets the user pick a city from a list. onCreate colors the header from the saved "color"
 * preference, loads every city with CityListDao.findCity(""), then builds the adapter and wires
 * item clicks, search typing and the back image. Each of these handlers is built with this
 * activity. The searching flag changes what leaving does. While it is true, back and
 * finishWithAnimation restore the full list, scroll to the top and replay the slide-in animation
 * instead of closing. Only when it is false does the screen finish with the slide-right
 * transition.
 */
package com.talretix.easyweather;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talretix.easyweather.db.dao.CityListDao;

import java.util.ArrayList;

/**
 * 设置城市界面
 * 
 */
public class SetCityActivity extends BaseActivity {
	// 控件
	ListView cityListView;
	EditText searchEdit;
	private LinearLayout colorLayout;
	private ImageView backImage;
	// 数据
	ArrayList cityList = new ArrayList();
	/**
	 * Kept beside cityList as a second list; this activity only creates it empty.
	 */
	ArrayList searchResults = new ArrayList();
	// 其他变量
	private String colorName;
	/**
	 * While true, a back action restores the full list instead of closing; both back paths reset
	 * it to false.
	 */
	boolean searching = false;
	CityListAdapter cityAdapter;
	SharedPreferences prefs;

	@Override
	public void onInitView() {
	}

	@Override
	public void finishWithAnimation() {
		if (searching) {
			// This only reassigns the field; the adapter reads cityList from this activity, so it
			// shows the new list.
			cityList = CityListDao.findCity("");
			cityAdapter.notifyDataSetChanged();
			// Jumps back to the first row, and the new layout animation plays on the list's next
			// layout pass.
			cityListView.setSelection(0);
			cityListView.setLayoutAnimation(createLayoutAnimation());
			searching = false;
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	// 动画缓慢出现
	protected LayoutAnimationController createLayoutAnimation() {
		// Rows slide in from half their width to the left while fading from 0.5 to full, over 200
		// ms. A delay of 0.1 staggers rows by 20 ms, so the sixth row starts at 100 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.1f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	//模拟返回键
	@Override
	public void onBackPressed() {
		if (searching) {
			// The hardware back key follows the same rule as finishWithAnimation, so both exits
			// behave alike.
			cityList = CityListDao.findCity("");
			cityAdapter.notifyDataSetChanged();
			cityListView.setSelection(0);
			cityListView.setLayoutAnimation(createLayoutAnimation());
			searching = false;
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcity);
		colorLayout = (LinearLayout) findViewById(R.id.setcity_color);
		searchEdit = (EditText) findViewById(R.id.et_search_city);
		cityListView = (ListView) findViewById(R.id.lv_name);
		backImage = (ImageView) findViewById(R.id.iv_set_city_back);
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		colorName = prefs.getString("color", "color_0");
		colorLayout.setBackgroundResource(getResources().getIdentifier(
				colorName, "color", getPackageName()));
		// The empty query returns the complete city list used for the initial display.
		cityList = CityListDao.findCity("");
		// The adapter gets the activity itself and reads cityList through it; cityList must be
		// loaded before this.
		cityAdapter = new CityListAdapter(this);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		backImage.setOnClickListener(new SetCityBackListener(this));
	}
}
