/*
 * Drives the main weather screen. onCreate opens the splash screen, records startTime, then calls
 * initViews and loadWeather in that order. initViews binds the views, sets this activity as click
 * and refresh listener, registers a receiver for "action.updateUI", and creates prefs, dataCache
 * and adapter. loadWeather needs all three. loadWeather chooses between showing cached JSON,
 * locating the city, and starting CoreService or UpdateWeatherService, based on network, saved
 * city and cache age. updateWeatherViews fills today's views from a weather JSON object and sets
 * currentCity. Drawer entries start helper threads, and onActivityResult applies their results for
 * request codes 1 to 3 when resultCode is 1.
 */
package com.talretix.easyweather;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.easyweather.activity.SplashActivity;
import com.talretix.easyweather.db.dao.CityListDao;
import com.talretix.easyweather.service.CoreService;
import com.talretix.easyweather.service.GetLocationService;
import com.talretix.easyweather.service.UpdateWeatherService;
import com.talretix.easyweather.utils.ACache;
import com.talretix.easyweather.utils.CommonUtils;
import com.talretix.easyweather.util.WeatherIconUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	// 安卓控件
	private TextView changeColorText;
	private TextView setCityText;
	private TextView setOtherText;
	TextView refreshTimeText;
	private TextView quitText;
	private TextView helpText;
	private ImageView menuImage;
	private ImageView refreshImage;
	private LinearLayout weatherBgLayout;
	private DrawerLayout drawerLayout;
	LinearLayout futureLayout;
	RelativeLayout todayLayout;
	private LinearLayout leftLayout;
	private UpdateUIReceiver updateReceiver;
	TextView cityNameText;
	TextView tempText;
	TextView ganmaoText;
	TextView temperatureText;
	TextView typeText;
	TextView fengText;
	ImageView weatherImage;
	SwipeRefreshLayout refreshLayout;
	GridView forecastGrid;
	// 数据
	String currentCity;
	/**
	 * Set by updateWeatherViews from prefs; loadWeather reads its own local copy of the same
	 * preference.
	 */
	long refreshTime;
	private String city;
	private String colorName;
	JSONObject weatherJson;
	JSONArray forecastArray;
	// 其他变量
	long startTime;
	private long lastBackTime = 0;
	/**
	 * True while a refresh started from the refresh button or a city change is in progress;
	 * onRefresh does nothing while it is set.
	 */
	boolean refreshing = false;
	private boolean splashShown = false;
	private boolean runBg;
	SharedPreferences prefs;
	ACache dataCache;
	Handler handler = new MainHandler(this);
	ForecastAdapter adapter;

	// 加载天气相关界面
	private void loadWeather() {
		runBg = prefs.getBoolean("runBg", true);
		city = prefs.getString("city", "");
		// A local read of the last refresh time; when nothing was stored it is 0, so the age check
		// below always sees the cache as stale.
		long refreshTime = prefs.getLong("refreshTime", 0);
		// The cached weather JSON under "dataJSON"; null means nothing has been cached yet.
		weatherJson = dataCache.getAsJSONObject("dataJSON");
		// 判断网络，城市，缓存
		if (isNetworkAvailable()) {
			// With no saved city the location service is started to find one, and the placeholder
			// city name is shown meanwhile.
			if (TextUtils.isEmpty(city)) {
				cityNameText.setText(R.string.city_name);
				startService(new Intent(MainActivity.this,
						GetLocationService.class));
			} else {
				if (weatherJson == null) {
					currentCity = CityListDao.findById(city);
					cityNameText.setText(currentCity);
					// With background refresh on and CoreService not yet running, CoreService is
					// started instead of UpdateWeatherService, so only one of the two is started
					// for a first load.
					startService(runBg
							&& (!CommonUtils.checkRun()) ? new Intent(
							MainActivity.this, CoreService.class) : new Intent(
							MainActivity.this, UpdateWeatherService.class));
				} else {
					updateWeatherViews(weatherJson);
					// The adapter is attached only after updateWeatherViews has filled
					// forecastArray from the same JSON.
					forecastGrid.setAdapter(adapter);
					forecastGrid.setVisibility(View.VISIBLE);
					// The background service is started only when CommonUtils.checkRun() reports
					// it is not running and background refresh is on.
					if (!CommonUtils.checkRun()) {
						if (runBg) {
							startService(new Intent(MainActivity.this,
									CoreService.class));
						}
					}
					// A refresh is forced when the cache is older than 3,600,000 ms, one hour.
					// Example: startTime 10:30 and refreshTime 9:15 gives 4,500,000 ms, so
					// UpdateWeatherService starts.
					if ((this.startTime - refreshTime) > 1000 * 60 * 60) {
						startService(new Intent(MainActivity.this,
								UpdateWeatherService.class));
					}
				}
			}
		} else {
			Toast.makeText(this, R.string.network_unable, Toast.LENGTH_SHORT)
					.show();
			// Offline, the saved city is still looked up, and its name is shown only if the lookup
			// gives a non-empty string.
			currentCity = CityListDao.findById(city);
			if (!TextUtils.isEmpty(currentCity)) {
				cityNameText.setText(currentCity);
			}
			if (weatherJson != null) {
				updateWeatherViews(weatherJson);
				forecastGrid.setAdapter(adapter);
				forecastGrid.setVisibility(View.VISIBLE);
			}
		}
	}

	// 初始化View
	private void initViews() {
		// Must run before loadWeather: prefs, dataCache and adapter, which loadWeather uses, are
		// created at the end of this method.
		leftLayout = (LinearLayout) findViewById(R.id.ll_left);
		futureLayout = (LinearLayout) findViewById(R.id.ll_main_future);
		todayLayout = (RelativeLayout) findViewById(R.id.rl_main_today);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		weatherBgLayout = (LinearLayout) findViewById(R.id.weather_bg);
		weatherImage = (ImageView) findViewById(R.id.weather_image);
		menuImage = (ImageView) findViewById(R.id.iv_set_menu);
		refreshImage = (ImageView) findViewById(R.id.iv_set_refresh);
		tempText = (TextView) findViewById(R.id.weather_wendu);
		ganmaoText = (TextView) findViewById(R.id.ganmao);
		temperatureText = (TextView) findViewById(R.id.weather_temperature);
		typeText = (TextView) findViewById(R.id.weather_type);
		fengText = (TextView) findViewById(R.id.weather_feng);
		changeColorText = (TextView) findViewById(R.id.changeColor);
		setCityText = (TextView) findViewById(R.id.setCity);
		cityNameText = (TextView) findViewById(R.id.tv_main_cityname);
		setOtherText = (TextView) findViewById(R.id.setOther);
		quitText = (TextView) findViewById(R.id.quit);
		helpText = (TextView) findViewById(R.id.help);
		refreshTimeText = (TextView) findViewById(R.id.refresh_time);
		forecastGrid = (GridView) findViewById(R.id.gv_home_item);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// 注册监听器
		changeColorText.setOnClickListener(this);
		setCityText.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		setOtherText.setOnClickListener(this);
		quitText.setOnClickListener(this);
		refreshImage.setOnClickListener(this);
		helpText.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		weatherBgLayout.setOnClickListener(this);
		// 其他数据
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		colorName = prefs.getString("color", "color_0");
		weatherBgLayout.setBackgroundResource(getResources().getIdentifier(
				colorName, "color", getPackageName()));
		// Display height from the default display, compared below with the full physical height
		// from getRealScreenHeight.
		int highPixel = getWindowManager().getDefaultDisplay().getHeight();
		int realPixel = getRealScreenHeight();
		// 存在虚拟导航栏时，侧边栏高度取可用高度
		if (realPixel - highPixel != 0) {
			LayoutParams params = leftLayout.getLayoutParams();
			// The drawer's params object is changed in place so the drawer height matches the
			// usable height.
			params.height = highPixel;
		}
		// The spinner's first color is the current theme color, followed by five fixed colors.
		refreshLayout.setColorSchemeResources(
				getResources().getIdentifier(colorName, "color",
						getPackageName()), R.color.color_3, R.color.color_4,
				R.color.color_5, R.color.color_9, R.color.color_11);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.updateUI");
		updateReceiver = new UpdateUIReceiver(this);
		// Paired with unregisterReceiver in onDestroy; registering here ties the receiver to this
		// activity's lifetime.
		registerReceiver(updateReceiver, intentFilter);
		setFullScreen();
		dataCache = ACache.get(MainActivity.this);
		adapter = new ForecastAdapter(MainActivity.this);
		// Disabling the grid keeps forecast cells from reacting to taps or selection.
		forecastGrid.setEnabled(false);
	}

	// 全屏设置
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setFullScreen() {
		// On KitKat and later the status and navigation bars become translucent so content draws
		// behind them. Older versions instead hide the status bar with the full-screen flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// 获取网络连接状态
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) MainActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; the null check makes that
		// case report false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	// 获取屏幕真实高度
	private int getRealScreenHeight() {
		int realPixel = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			realPixel = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realPixel;
	}

	// 下拉刷新天气信息
	@Override
	public void onRefresh() {
		// A pull is ignored while another refresh is in progress. Otherwise an update starts only
		// when there is a network and a city is known.
		if (!refreshing) {
			if (isNetworkAvailable()) {
				// currentCity is set by updateWeatherViews or by a city-list lookup, so it stays
				// null until one of those has run.
				if (currentCity != null) {
					startService(new Intent(MainActivity.this,
							UpdateWeatherService.class));
				} else {
					// The spinner is stopped by hand on the failure paths, because the pull
					// gesture already started it.
					refreshLayout.setRefreshing(false);
					refreshing = false;
					Toast.makeText(this, R.string.city_empty,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				refreshLayout.setRefreshing(false);
				refreshing = false;
				Toast.makeText(this, R.string.network_unable,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 在指定时间显示控件
	public void showWithAnimation(View view, long startTime) {
		// Fades from 0.5 to full opacity while sliding up from half the parent's height, each over
		// 500 ms. The set begins startTime ms after the call, and setFillAfter keeps the final
		// state.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(true);
		Animation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setStartOffset(startTime);
		view.startAnimation(set);
	}

	// 更新数据
	public void updateWeatherViews(JSONObject weatherJson) {
		try {
			// The first forecast entry is treated as today's weather.
			forecastArray = weatherJson.getJSONArray("forecast");
			JSONObject todayWeather = (JSONObject) forecastArray.get(0);
			int weatherImageId = WeatherIconUtils.getIconResId(todayWeather);
			weatherImage.setImageResource(weatherImageId);
			// substring(3) drops the first three characters of the low and high strings, so only
			// what follows them is shown, joined as "low/high".
			String temper = todayWeather.getString("low").substring(3) + "/" + todayWeather
							.getString("high").substring(3);
			temperatureText.setText(temper);
			typeText.setText(todayWeather.getString("type"));
			fengText.setText(todayWeather.getString("fengxiang") + "/" + todayWeather
							.getString("fengli"));
			// Any JSONException stops the method at the failing field. Views already set keep
			// their new values, and later ones, including currentCity and the refresh time, stay
			// unchanged.
			tempText.setText(weatherJson.getString("wendu") + "℃");
			ganmaoText.setText(weatherJson.getString("ganmao"));
			currentCity = weatherJson.getString("city");
			cityNameText.setText(currentCity);
			refreshTime = prefs.getLong("refreshTime", 0);
			// The refresh time is shown as hour:minute in 24-hour form; a stored 0 shows the epoch
			// converted to the device's time zone.
			String string = new SimpleDateFormat("HH:mm")
					.format(new Date(refreshTime));
			refreshTimeText.setText("更新时间:" + string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 列表项的布局动画
	protected LayoutAnimationController createLayoutAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.8f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		// Each grid item fades in and drops from 80% of its height above over 300 ms. A delay of
		// 0.5 staggers items by 150 ms, so the third item starts at 300 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	// 接收子Activity传回的信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 with result 1 re-reads the saved color and applies it to the background
		// and the spinner's first color.
		case 1:
			if (resultCode == 1) {
				colorName = prefs.getString("color", "color_0");
				weatherBgLayout.setBackgroundResource(getResources()
						.getIdentifier(colorName, "color", getPackageName()));
				refreshLayout.setColorSchemeResources(
						getResources().getIdentifier(colorName, "color",
								getPackageName()), R.color.color_3,
						R.color.color_4, R.color.color_5, R.color.color_9,
						R.color.color_11);
			}
			break;
		// Request code 2 with result 1 shows the newly saved city, starts the spinner and hides
		// both weather panels. It then starts UpdateWeatherService; the panels stay hidden until
		// something makes them visible again.
		case 2:
			if (resultCode == 1) {
				if (isNetworkAvailable()) {
					city = prefs.getString("city", "");
					currentCity = CityListDao.findById(city);
					cityNameText.setText(currentCity);
					refreshLayout.setRefreshing(true);
					refreshing = true;
					todayLayout.setVisibility(View.INVISIBLE);
					futureLayout.setVisibility(View.INVISIBLE);
					startService(new Intent(MainActivity.this,
							UpdateWeatherService.class));
				} else {
					Toast.makeText(this, R.string.network_unable,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Request code 3 with result 1 re-reads the background-refresh setting.
		case 3:
			if (resultCode == 1) {
				runBg = prefs.getBoolean("runBg", true);
				if (!runBg) {
					// Turning background refresh off stops CoreService right away; turning it on
					// starts nothing until the next loadWeather.
					stopService(new Intent(MainActivity.this,
							CoreService.class));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set_menu:
			if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
				this.drawerLayout.closeDrawer(Gravity.START);
			} else {
				this.drawerLayout.openDrawer(Gravity.START);
			}
			break;
		// The refresh button locates the user again instead of reusing the saved city. The city
		// name is cleared and both panels are hidden while it runs.
		case R.id.iv_set_refresh:
			if (isNetworkAvailable()) {
				refreshLayout.setRefreshing(true);
				refreshing = true;
				cityNameText.setText("");
				todayLayout.setVisibility(View.INVISIBLE);
				futureLayout.setVisibility(View.INVISIBLE);
				startService(new Intent(MainActivity.this,
						GetLocationService.class));
			} else {
				Toast.makeText(this, R.string.network_unable,
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Each drawer entry closes the drawer first and then starts a helper thread built with
		// this activity.
		case R.id.setCity:
			this.drawerLayout.closeDrawer(Gravity.START);
			new SetCityThread(MainActivity.this).start();
			break;
		case R.id.changeColor:
			this.drawerLayout.closeDrawer(Gravity.START);
			new ChangeColorThread(MainActivity.this).start();
			break;
		case R.id.setOther:
			this.drawerLayout.closeDrawer(Gravity.START);
			new SetOtherThread(MainActivity.this).start();
			break;
		case R.id.quit:
			finish();
			// System.exit(0) ends the whole process after finishing, so running services in the
			// same process stop with it.
			System.exit(0);
			break;
		case R.id.help:
			this.drawerLayout.closeDrawer(Gravity.START);
			new HelpThread(MainActivity.this).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// splashShown is an instance field starting at false, so the splash is opened when this
		// instance is created.
		if (!splashShown) {
			startActivity(new Intent(MainActivity.this, SplashActivity.class));
			splashShown = true;
		}
		// Recorded before loadWeather, which compares it with the stored refresh time to decide
		// whether the cache is stale.
		startTime = System.currentTimeMillis();
		initViews();
		loadWeather();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	// 处理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// A second back press within 2000 ms of the first exits; otherwise only a hint is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// An open drawer takes the back press first and is closed, without touching the exit
			// timer.
			if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
				this.drawerLayout.closeDrawer(Gravity.START);
			} else if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(this, R.string.key_back_pressed,
						Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Every back press is reported as handled, so the default back handling never closes
			// the activity.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
