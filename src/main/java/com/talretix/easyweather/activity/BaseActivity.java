/*
 * Base screen that fixes one setup order for subclasses: inflate the layout the subclass names,
 * bind annotated views, adjust the window, then run the initView and initData hooks, which do
 * nothing unless overridden.
 */
package com.talretix.easyweather.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity {

    protected abstract int initLayoutResId();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before inject, which looks views up in this layout.
        setContentView(initLayoutResId());
        ButterKnife.inject(this);
        initWindow();
        initView();
        initData();
    }

    /**
     * From API 19 the status and navigation bars turn translucent; older versions hide the status
     * bar with full screen instead.
     */
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void initView() {

    }

    protected void initData() {

    }
}
