/*
 * Builds the about screen: it shows the app's version name, paints the header with the color saved
 * under "color" in the "config" preferences, and shows a new-version marker only when the stored
 * "serverVersion" differs from the installed version. All setup happens in onCreate, which also
 * attaches a click or link handler to each interactive view. Each of these handlers is built with
 * this activity. showUpdateDialog opens a confirm/cancel dialog whose message is the given version
 * string. Both ways out close the screen with the same slide-to-the-right transition.
 */
package com.talretix.easyweather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.easyweather.util.AppUtils;

/**
 * 关于界面
 * 
 */
public class HelpActivity extends BaseActivity {
	// 控件
	private LinearLayout helpSettingLayout;
	private LinearLayout checkUpdateLayout;
	private TextView versionCodeText;
	private TextView weiboText;
	private TextView weixinText;
	private ImageView updateNewImage;
	private ImageView setHelpBackImage;
	// 其他变量
	SharedPreferences prefs;
	String serverVersion;
	String updateUrl;
	String appVersion;
	ProgressDialog progressDialog;

	@Override
	public void onInitView() {
	}

	/**
	 * The dialog's message is the version string passed in, not a formatted sentence; both button
	 * listeners are built with this activity.
	 */
	public void showUpdateDialog(String serverVersion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_title);
		builder.setMessage(serverVersion);
		builder.setPositiveButton(R.string.update_now, new UpdateConfirmListener(
				this));
		builder.setNegativeButton(R.string.next_time, new UpdateCancelListener(
				this));
		builder.show();
	}

	@Override
	public void finishWithAnimation() {
		finish();
		// Called after finish() so the closing uses the slide-in-from-left / slide-out-to-right
		// pair instead of the default transition.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	// 模拟返回键的动画转场
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	// 初始化界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		helpSettingLayout = (LinearLayout) findViewById(R.id.ll_help_setting);
		checkUpdateLayout = (LinearLayout) findViewById(R.id.ll_check_update);
		versionCodeText = (TextView) findViewById(R.id.tv_version_code);
		weiboText = (TextView) findViewById(R.id.tv_weibo);
		weixinText = (TextView) findViewById(R.id.tv_weixin);
		updateNewImage = (ImageView) findViewById(R.id.iv_update_new);
		setHelpBackImage = (ImageView) findViewById(R.id.iv_set_help_back);
		String version = AppUtils.getVersionName(HelpActivity.this);
		versionCodeText.setText("版本:" + version);
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		String colorName = prefs.getString("color", "color_0");
		// getIdentifier turns the stored name into a color resource id, so the saved value must
		// match a color name in the app's resources; with nothing saved it falls back to
		// "color_0".
		helpSettingLayout.setBackgroundResource(getResources().getIdentifier(
				colorName, "color", getPackageName()));
		appVersion = AppUtils.getVersionName(this);
		// The default is the installed version, so with no stored server version the two strings
		// are equal and the marker stays hidden.
		serverVersion = prefs.getString("serverVersion", appVersion);
		if (appVersion.equals(serverVersion)) {
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift between the two cases.
			updateNewImage.setVisibility(View.INVISIBLE);
		} else {
			updateNewImage.setVisibility(View.VISIBLE);
		}
		// LinkMovementMethod lets links inside this text be tapped; without it they would display
		// but not respond.
		weiboText.setMovementMethod(LinkMovementMethod.getInstance());
		weixinText.setOnClickListener(new WeixinClickListener(this));
		setHelpBackImage.setOnClickListener(new HelpBackListener(this));
		checkUpdateLayout.setOnClickListener(new CheckUpdateListener(this));
	}
}
