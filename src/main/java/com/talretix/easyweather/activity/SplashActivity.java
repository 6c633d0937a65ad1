/*
 * Shows a splash screen for at least 2.5 seconds while the city database is copied, then opens
 * ContentActivity. When the custom-splash preference is on and a saved image file exists under the
 * app's external cache, that image is shown with its stored title and description and panned
 * sideways. Otherwise the theme colour fills the background and the icon spins. A background
 * thread copies citylist.db from assets into private storage, then sends SUCCESS to a handler
 * created on the main thread, which starts the next screen and closes this one.
 */
package com.talretix.easyweather.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 欢迎页面
 */
public class SplashActivity extends AppCompatActivity {

	/**
	 * The only message code MyHandler acts on; the copy thread sends it once.
	 */
	private static final int SUCCESS = 1;
	private MyHandler myHandler;
	/**
	 * Taken before the copy thread starts, so the wait counts the whole time since creation.
	 */
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		//隐藏系统的状态栏和导航栏
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		//init view
		ImageView ivSplashImage = (ImageView) findViewById(R.id.iv_splash_image);
		TextView tvSplashTitle = (TextView) findViewById(R.id.tv_splash_title);
		TextView tvSplashDes = (TextView) findViewById(R.id.tv_splash_des);
		LinearLayout llImageSplashDes = (LinearLayout) findViewById(R.id.ll_image_splash_des);
		ImageView ivSplashIcon = (ImageView) findViewById(R.id.iv_splash_icon);
		TextView tvSplashAppName = (TextView) findViewById(R.id.tv_splash_app_name);
		HorizontalScrollView hsImageScrollView = (HorizontalScrollView) findViewById(R.id.hs_image_scrollview);
		RelativeLayout rlSplashBackground = (RelativeLayout) findViewById(R.id.rl_splash_background);

		//获取当前系统时间
		startTime = System.currentTimeMillis();

		//创建MyHandler对象
		myHandler = new MyHandler();

		//判断是否开启自定义启动页
		if (App.SP.getBoolean("ShowBingWallpaper", true)) {
			//判断外部存储是否可用
			if (Environment.getExternalStorageDirectory() != null) {
				//拼接获取外部保存的启动页的路径
				String SplashPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/splash";
				File splash = new File(SplashPath);
				// Whether this file exists picks the layout; without it the icon layout is used
				// even with the preference on.
				if (splash.exists()) {
					//加载对应的图片和标题还有描述
					String title = App.SP.getString("SplashTitle", "");
					String desc = App.SP.getString("SplashDesc", "");
					//获取bitmap对象
					Bitmap bitmap = BitmapFactory.decodeFile(SplashPath);

					//显示自定义启动页
					llImageSplashDes.setVisibility(View.VISIBLE);
					// The image layout hides the icon and app name and shows the saved title and
					// description in their place.
					ivSplashIcon.setVisibility(View.INVISIBLE);
					tvSplashAppName.setVisibility(View.INVISIBLE);
					tvSplashTitle.setText(title);
					tvSplashDes.setText(desc);
					ivSplashImage.setImageBitmap(bitmap);

					//translate
					translate(ivSplashImage);
				} else {
					//加载主题色
					rlSplashBackground.setBackgroundColor(Color.parseColor(App.SP.getString("color", "#3F51B5")));
					//隐藏图片滚动视图
					hsImageScrollView.setVisibility(View.GONE);
					rotate(ivSplashIcon);
				}

			}
		} else {
			//应用主题色
			rlSplashBackground.setBackgroundColor(Color.parseColor(App.SP.getString("color", "#3F51B5")));
			//隐藏图片滚动视图
			hsImageScrollView.setVisibility(View.GONE);
			rotate(ivSplashIcon);
		}

		//开启子线程拷贝数据库
		new Thread() {
			@Override
			public void run() {
				//拷贝城市数据库到应用私有目录
				copyCityListDB();

				long endTime = System.currentTimeMillis();
				// Keeps the splash up for at least 2500 ms. If the copy took 800 ms, the thread
				// sleeps 1700 ms; if it took 3000 ms, the message goes at once.
				if (endTime - startTime > 2500) {
					myHandler.sendEmptyMessage(SUCCESS);
				} else {
					SystemClock.sleep(2500 - (endTime - startTime));
					myHandler.sendEmptyMessage(SUCCESS);
				}
			}
		}.start();
	}

	/**
	 * 创建TranslateAnimation对象
	 */
	public void translate(ImageView iv) {
		// Pans the image from 20% to 47% of its own width to the left, with no vertical move.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.2f,
				Animation.RELATIVE_TO_SELF, -0.47f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);

		// Starts after 300 ms and lasts 2000 ms, so it ends at 2300 ms, inside the 2500 ms
		// minimum. fillAfter holds the image at its end position.
		ta.setStartOffset(300);
		ta.setDuration(2000);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);

		//打开动画
		iv.startAnimation(ta);
	}

	/**
	 * 创建旋转动画对象
	 */
	public void rotate(ImageView iv) {
		//参数：fromDegrees开始角度   toDegrees结束角度
		RotateAnimation ra = new RotateAnimation(0, 540,
				Animation.RELATIVE_TO_SELF,
				0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		// 540 degrees is one and a half turns about the icon's centre, running from 500 ms to 1500
		// ms and then held.
		ra.setStartOffset(500);
		ra.setDuration(1000);
		ra.setFillAfter(true);

		//应用动画
		iv.startAnimation(ra);
	}

	/**
	 * 拷贝cityList.db数据库
	 */
	private void copyCityListDB() {
		File citylistFile = new File(getFilesDir(), "citylist.db");
		// Copies only when the file is missing or empty, so later launches reuse the copy already
		// made.
		if (!citylistFile.exists() || citylistFile.length() <= 0) {
			try {
				InputStream is = this.getAssets().open("citylist.db");
				FileOutputStream fos = new FileOutputStream(citylistFile);
				byte[] buffer = new byte[1024];
				int len = -1;
				// Writes only len bytes each pass, because the last read usually fills just part
				// of the 1024-byte buffer.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				//关闭流
				fos.close();
				is.close();
			} catch (IOException e) {
				// A failed copy is logged and its partial file deleted, so the next launch copies
				// again; the handler still moves on to ContentActivity once the minimum splash time
				// has passed.
				e.printStackTrace();
				citylistFile.delete();
			}
		}
	}

	/**
	 * MyHandler类
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, since the handler was built there in onCreate. finish()
			// means going back from ContentActivity does not return to the splash.
			switch (msg.what) {
				case SUCCESS:
					Intent intent = new Intent(SplashActivity.this, ContentActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_alpha, R.anim.out_to_alpha);
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
