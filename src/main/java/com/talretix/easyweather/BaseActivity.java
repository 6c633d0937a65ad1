/*
 * Declares the two hooks that concrete Activity subclasses must supply: view setup and an animated
 * close.
 */
package com.talretix.easyweather;

import android.app.Activity;

/**
 * 界面基类：子类在onCreate中加载布局，并给出带动画的关闭方式
 */
public abstract class BaseActivity extends Activity {

	public abstract void onInitView();

	public abstract void finishWithAnimation();
}
