/*
 * Edits the background-refresh settings, each change committed to the "config" preferences at
 * once. initViews reads "runBg", "closeRefresh" and "sleepTimeSwitch" and shows them. When
 * background refresh is off, the two dependent rows are dimmed and made unclickable. The runBg
 * value from opening is kept in initialRunBg. Every way out sets result 1 only when runBg ended up
 * different, so an even number of toggles returns no result. The interval row opens a
 * single-choice dialog over sleepTimeOptions.
 */
package com.talretix.easyweather;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 其他设置界面,包括是否允许后台刷新
 */
public class OtherSettingActivity extends BaseActivity implements View.OnClickListener {
	// 控件
	private LinearLayout settingLayout;
	private RelativeLayout runBgLayout;
	private RelativeLayout notRefreshLayout;
	TextView refreshTimeUpText;
	TextView refreshTimeDownText;
	TextView closeRefreshUpText;
	TextView closeRefreshDownText;
	TextView refreshTimeText;
	private LinearLayout sleepTimeLayout;
	private ImageView backImage;
	private CheckBox runBgCheck;
	private CheckBox notRefreshCheck;
	// 数据
	private boolean initialRunBg;
	/**
	 * Labels indexed by the stored "sleepTimeSwitch" value; the default index 2 selects the third
	 * entry, three hours.
	 */
	String[] sleepTimeOptions = { "1小时", "2小时", "3小时", "6小时", "9小时", "12小时" };
	/**
	 * Parallel to sleepTimeOptions: index i holds the same interval in ms, e.g. index 3 is 6 ×
	 * 3,600,000 = 21,600,000 ms.
	 */
	long[] sleepTimeMillis = { 3600000L, 2 * 3600000L, 3 * 3600000L,
			6 * 3600000L, 9 * 3600000L, 12 * 3600000L };
	// 其他变量
	SharedPreferences prefs;
	private boolean runBg;
	private boolean notRefresh;

	@Override
	public void onInitView() {
	}

	@Override
	public void finishWithAnimation() {
		// Example: opened with runBg true, toggled twice, it is true again, so no result is set
		// and the caller sees no change.
		if (initialRunBg == runBg) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			// 设置返回码
			setResult(1);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	//初始化界面
	public void initViews() {
		settingLayout = (LinearLayout) findViewById(R.id.ll_other_setting);
		sleepTimeLayout = (LinearLayout) findViewById(R.id.ll_set_sleep_time);
		backImage = (ImageView) findViewById(R.id.iv_set_other_back);
		runBgLayout = (RelativeLayout) findViewById(R.id.rl_set_run_bg);
		refreshTimeUpText = (TextView) findViewById(R.id.tv_refresh_time_up);
		refreshTimeDownText = (TextView) findViewById(R.id.tv_refresh_time_down);
		refreshTimeText = (TextView) findViewById(R.id.tv_refresh_time);
		runBgCheck = (CheckBox) findViewById(R.id.cb_run_bg);
		notRefreshLayout = (RelativeLayout) findViewById(R.id.rl_set_not_refresh);
		closeRefreshUpText = (TextView) findViewById(R.id.tv_close_refresh_up);
		closeRefreshDownText = (TextView) findViewById(R.id.tv_close_refresh_down);
		notRefreshCheck = (CheckBox) findViewById(R.id.cb_set_not_refresh);
		// 获取默认配置显示背景色
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		String colorName = prefs.getString("color", "color_0");
		settingLayout.setBackgroundResource(getResources().getIdentifier(
				colorName, "color", getPackageName()));
		// 获取后台刷新间隔
		refreshTimeText.setText(sleepTimeOptions[prefs.getInt("sleepTimeSwitch",
				2)]);
		// 设置背景刷新的初始值
		runBg = prefs.getBoolean("runBg", true);
		notRefresh = prefs.getBoolean("closeRefresh", true);
		initialRunBg = runBg;
		runBgCheck.setChecked(runBg);
		// This box shows the saved "closeRefresh" value.
		notRefreshCheck.setChecked(notRefresh);
		// Listeners first: setOnClickListener makes a view clickable, which would undo the
		// graying below.
		runBgLayout.setOnClickListener(this);
		sleepTimeLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		notRefreshLayout.setOnClickListener(this);
		// 根据初始值是否允许后台刷新，获取响应的背景颜色
		if (runBg) {
			refreshTimeUpText.setTextColor(Color.BLACK);
			refreshTimeDownText.setTextColor(0xff646464);
			refreshTimeText.setTextColor(0xff646464);
			closeRefreshUpText.setTextColor(Color.BLACK);
			closeRefreshDownText.setTextColor(0xff646464);
			notRefreshLayout.setClickable(true);
			sleepTimeLayout.setClickable(true);
		} else {
			refreshTimeUpText.setTextColor(0x77797472);
			refreshTimeDownText.setTextColor(0x77797472);
			refreshTimeText.setTextColor(0x77797472);
			closeRefreshUpText.setTextColor(0x77797472);
			closeRefreshDownText.setTextColor(0x77797472);
			notRefreshLayout.setClickable(false);
			sleepTimeLayout.setClickable(false);
		}
	}
	//模拟返回键
	@Override
	public void onBackPressed() {
		if (initialRunBg == runBg) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			// 设置返回码
			setResult(1);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = prefs.edit();
		switch (v.getId()) {
		case R.id.iv_set_other_back:
			// From the back image an unchanged setting closes without the slide transition; the
			// changed case sets result 1 and slides out.
			if (initialRunBg == runBg) {
				finish();
			} else {
				// 设置返回码
				setResult(1);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		case R.id.rl_set_run_bg:
			// Both boxes are set to the new value and the dependent rows are dimmed or restored to
			// match before runBg itself flips. The new value is then queued in the editor.
			if (runBg) {
				runBgCheck.setChecked(!runBg);
				notRefreshCheck.setChecked(!runBg);
				refreshTimeUpText.setTextColor(0x77797472);
				refreshTimeDownText.setTextColor(0x77797472);
				refreshTimeText.setTextColor(0x77797472);
				closeRefreshUpText.setTextColor(0x77797472);
				closeRefreshDownText.setTextColor(0x77797472);
				notRefreshLayout.setClickable(false);
				sleepTimeLayout.setClickable(false);
				runBg = !runBg;
				editor.putBoolean("runBg", runBg);
			} else {
				runBgCheck.setChecked(!runBg);
				notRefreshCheck.setChecked(!runBg);
				refreshTimeUpText.setTextColor(Color.BLACK);
				refreshTimeDownText.setTextColor(0xff646464);
				refreshTimeText.setTextColor(0xff646464);
				closeRefreshUpText.setTextColor(Color.BLACK);
				closeRefreshDownText.setTextColor(0xff646464);
				notRefreshLayout.setClickable(true);
				sleepTimeLayout.setClickable(true);
				runBg = !runBg;
				editor.putBoolean("runBg", runBg);
			}
			// The night box follows the background box, and is stored with it. commit writes
			// synchronously, so the value is stored before the activity may finish and return its
			// result.
			notRefresh = runBg;
			editor.putBoolean("closeRefresh", notRefresh);
			editor.commit();
			break;
		case R.id.ll_set_sleep_time:
			// The dialog preselects the stored interval index, default 2. The selection listener
			// is built with this activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(OtherSettingActivity.this);
			builder.setSingleChoiceItems(
					sleepTimeOptions,
					prefs.getInt("sleepTimeSwitch", 2),
					new SleepTimeListener(OtherSettingActivity.this));
			builder.show();
			break;
		case R.id.rl_set_not_refresh:
			// Flips the night setting and stores the new value; the clickability set above keeps
			// this row unreachable while background refresh is off.
			if (notRefresh) {
				notRefreshCheck.setChecked(!notRefresh);
				notRefresh = !notRefresh;
				// Read and written as "closeRefresh", so the toggle starts from the saved value.
				editor.putBoolean("closeRefresh", false);
			} else {
				notRefreshCheck.setChecked(!notRefresh);
				notRefresh = !notRefresh;
				editor.putBoolean("closeRefresh", true);
			}
			// Committed synchronously like the background toggle, so the new value is saved before
			// the screen can close.
			editor.commit();
			break;
		default:
			break;
		}
	}
	//初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othersetting);
		initViews();
	}
}
