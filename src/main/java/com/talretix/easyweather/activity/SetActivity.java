/*
 * Settings screen that loads stored options into fields, shows them on rows of text and
 * checkboxes, and writes each change back through the shared editor App.EDIT. initView reads
 * preferences and string arrays, initData paints them and registers the rows with onClick, and
 * changStatus greys out and locks the options that depend on the background switch. Toggles and
 * picks are staged on App.EDIT and committed when the screen closes, except the status bar paths
 * and the granted wallpaper permission, which commit at once. On leaving, the result code tells
 * the caller whether the theme or the background switch changed.
 */
package com.talretix.easyweather.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.CoreService;
import com.umeng.analytics.MobclickAgent;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.iv_set_back)
    ImageView ivSetBack;
    @InjectView(R.id.ll_set)
    LinearLayout llSet;
    @InjectView(R.id.cb_set_background_checkbox)
    AppCompatCheckBox cbSetBackgroundCheckbox;
    @InjectView(R.id.tv_set_update_title)
    TextView tvSetUpdateTitle;
    @InjectView(R.id.tv_set_update_des)
    TextView tvSetUpdateDes;
    @InjectView(R.id.tv_set_close_refresh_title)
    TextView tvSetCloseRefreshTitle;
    @InjectView(R.id.tv_set_close_refresh_des)
    TextView tvSetCloseRefreshDes;
    @InjectView(R.id.cb_set_close_refresh_checkbox)
    AppCompatCheckBox cbSetCloseRefreshCheckbox;
    @InjectView(R.id.tv_set_theme_des)
    TextView tvSetThemeDes;
    @InjectView(R.id.ll_set_background)
    LinearLayout llSetBackground;
    @InjectView(R.id.ll_set_update_time)
    LinearLayout llSetUpdateTime;
    @InjectView(R.id.ll_close_update)
    LinearLayout llCloseUpdate;
    @InjectView(R.id.ll_main_style)
    LinearLayout llMainStyle;
    @InjectView(R.id.tv_set_wifi_update_title)
    TextView tvSetWifiUpdateTitle;
    @InjectView(R.id.cb_wifi_update)
    AppCompatCheckBox cbWifiUpdate;
    @InjectView(R.id.ll_wifi_update)
    LinearLayout llWifiUpdate;
    @InjectView(R.id.tv_set_show_statusbar_title)
    TextView tvSetShowStatusbarTitle;
    @InjectView(R.id.cb_show_status_bar)
    AppCompatCheckBox cbShowStatusbar;
    @InjectView(R.id.ll_show_statusbar)
    LinearLayout llShowStatusbar;
    @InjectView(R.id.tv_set_auto_location_title)
    TextView tvSetAutoLocationTitle;
    @InjectView(R.id.tv_set_auto_location_des)
    TextView tvSetAutoLocationDes;
    @InjectView(R.id.cb_set_auto_location_checkbox)
    AppCompatCheckBox cbSetAutoLocationCheckbox;
    @InjectView(R.id.ll_auto_location)
    LinearLayout llAutoLocation;
    @InjectView(R.id.cb_set_show_bing_wallpaper_checkbox)
    AppCompatCheckBox cbSetShowBingWallpaperCheckbox;
    @InjectView(R.id.ll_show_bing_wallpaper)
    LinearLayout llShowBingWallpaper;
    @InjectView(R.id.tv_status_bar_background_title)
    TextView tvStatusbarBackgroundTitle;
    @InjectView(R.id.tv_status_bar_background_des)
    TextView tvStatusbarBackgroundDes;
    @InjectView(R.id.ll_set_statusbar_background)
    LinearLayout llSetStatusbarBackground;
    @InjectView(R.id.tv_set_title1)
    TextView tvSetTitle1;
    @InjectView(R.id.tv_set_title2)
    TextView tvSetTitle2;
    @InjectView(R.id.tv_set_title3)
    TextView tvSetTitle3;
    /**
     * Labels for the three pickers, loaded in initView; stored indexes and the dialog's which both
     * index into them.
     */
    private String[] updateFreq;
    private String[] statusBarFreq;
    private String[] themeFreq;

    /**
     * Indexed by the same which as the update_freq dialog, so that array must have no more than
     * these six entries; read as milliseconds the values are 1, 2, 3, 6, 9 and 12 hours, e.g.
     * which 2 stores 10800000 under SleepTime.
     */
    private long stopTimes[] = {
            3600000,
            7200000,
            10800000,
            21600000,
            32400000,
            43200000};


    /**
     * Hex colour string from preferences, parsed in initData; an unparseable stored value makes
     * Color.parseColor throw during setup.
     */
    private String color;

    /**
     * allowBackground tracks the live switch while backgroundState keeps its value from opening,
     * so leaving can tell whether it changed; toggling twice restores equality and result 1 is not
     * set.
     */
    private boolean allowBackground;
    private boolean backgroundState;
    /**
     * Read only for the initial label; the update picker writes the new index straight to the
     * editor without touching this field.
     */
    private int sleepOptionSelected;
    private int themeOptionSelected;
    /**
     * themeOptionSelected follows the picker while themeSelected keeps the value from opening,
     * compared when the screen closes.
     */
    private int themeSelected;
    private boolean closeRefresh;
    private boolean updateOnWiFi;
    private boolean showStatusBar;
    private boolean autoLocation;
    private boolean showBingWallpaper;
    /**
     * Index into statusBarFreq, default 0.
     */
    private int statusBarBackground;

    /**
     * Links the permission request made in onClick to its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE = 1;


    @Override
    protected int initLayoutResId() {
        return R.layout.activity_set;
    }



    /**
     * Runs before initData, which relies on the arrays and values set here; each missing key falls
     * back to the default given, e.g. no SleepOptionSelected shows updateFreq[2].
     */
    @Override
    protected void initView() {
        updateFreq = getResources().getStringArray(R.array.update_freq);
        themeFreq = getResources().getStringArray(R.array.theme_freq);
        statusBarFreq = getResources().getStringArray(R.array.status_bar_background_freq);
        // These keys must match the ones written in onClick, or a read falls back to its default.
        color = App.SP.getString("color", "#3F51B5");
        sleepOptionSelected = App.SP.getInt("SleepOptionSelected", 2);
        themeOptionSelected = App.SP.getInt("ThemeOptionSelected", 0);
        themeSelected = themeOptionSelected;
        allowBackground = App.SP.getBoolean("AllowBackground", true);
        backgroundState = allowBackground;
        updateOnWiFi = App.SP.getBoolean("UpdateOnWiFi", false);
        closeRefresh = App.SP.getBoolean("CloseRefresh", true);
        showStatusBar = App.SP.getBoolean("ShowStatusBar", false);
        autoLocation = App.SP.getBoolean("AutoLocation", false);
        showBingWallpaper = App.SP.getBoolean("ShowBingWallpaper", false);
        statusBarBackground = App.SP.getInt("StatusBarBackground", 0);
    }

    @Override
    protected void initData() {
        // The same stored colour tints the header background and the three section titles.
        llSet.setBackgroundColor(Color.parseColor(color));
        tvSetTitle1.setTextColor(Color.parseColor(color));
        tvSetTitle2.setTextColor(Color.parseColor(color));
        tvSetTitle3.setTextColor(Color.parseColor(color));

        // These calls only display the stored values; this class attaches no listener to the
        // checkboxes, so changes are written only through the row clicks.
        cbSetCloseRefreshCheckbox.setChecked(closeRefresh);
        cbWifiUpdate.setChecked(updateOnWiFi);
        cbSetBackgroundCheckbox.setChecked(allowBackground);
        cbWifiUpdate.setChecked(updateOnWiFi);
        cbShowStatusbar.setChecked(showStatusBar);
        cbSetAutoLocationCheckbox.setChecked(autoLocation);
        cbSetShowBingWallpaperCheckbox.setChecked(showBingWallpaper);


        // A stored index outside its array throws ArrayIndexOutOfBoundsException here, e.g. index
        // 6 against a six-entry array.
        tvSetUpdateDes.setText(updateFreq[sleepOptionSelected]);
        tvSetThemeDes.setText(themeFreq[themeOptionSelected]);
        tvStatusbarBackgroundDes.setText(statusBarFreq[statusBarBackground]);


        // Every row routes to onClick, which dispatches on the view id.
        llSetBackground.setOnClickListener(this);
        llSetUpdateTime.setOnClickListener(this);
        llCloseUpdate.setOnClickListener(this);
        llMainStyle.setOnClickListener(this);
        llWifiUpdate.setOnClickListener(this);
        llShowStatusbar.setOnClickListener(this);
        ivSetBack.setOnClickListener(this);
        llAutoLocation.setOnClickListener(this);
        llShowBingWallpaper.setOnClickListener(this);
        llSetStatusbarBackground.setOnClickListener(this);
        // Greys out and disables the dependent options to match the stored background setting;
        // after the listeners, since setting one makes a row clickable again.
        changStatus(allowBackground);
    }

    /**
     * Each branch flips or picks one option, updates its view and stages the value on App.EDIT;
     * only the back arrow and the two status bar paths commit right away.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set_back:
                // A theme change wins over a background change: with both changed the caller gets
                // only 2, and with neither no result is set.
                if (themeSelected != themeOptionSelected) {
                    setResult(2);
                } else if (backgroundState != allowBackground) {
                    setResult(1);
                }
                // Commits everything staged since the screen opened before it finishes.
                App.EDIT.commit();
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.ll_set_background:
                // The flag, its checkbox, the locked state of the dependent rows and the staged
                // value all follow the new value.
                allowBackground = !allowBackground;
                cbSetBackgroundCheckbox.setChecked(allowBackground);
                changStatus(allowBackground);
                App.EDIT.putBoolean("AllowBackground", allowBackground);
                break;
            case R.id.ll_set_update_time:
                // A pick stores both the duration from stopTimes and the index itself, so the
                // label can be restored on the next opening; dismissing the dialog writes nothing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
                builder.setItems(updateFreq, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        App.EDIT.putLong("SleepTime", stopTimes[which]);
                        App.EDIT.putInt("SleepOptionSelected", which);
                        tvSetUpdateDes.setText(updateFreq[which]);
                    }
                });
                builder.show();
                break;
            case R.id.ll_close_update:
                closeRefresh = !closeRefresh;
                cbSetCloseRefreshCheckbox.setChecked(closeRefresh);
                App.EDIT.putBoolean("CloseRefresh", closeRefresh);
                break;
            case R.id.ll_wifi_update:
                updateOnWiFi = !updateOnWiFi;
                cbWifiUpdate.setChecked(updateOnWiFi);
                App.EDIT.putBoolean("UpdateOnWiFi", updateOnWiFi);
                break;
            case R.id.ll_show_statusbar:
                showStatusBar = !showStatusBar;
                cbShowStatusbar.setChecked(showStatusBar);
                App.EDIT.putBoolean("ShowStatusBar", showStatusBar);
                // Commits first so the new flag is already stored when CoreService is stopped and
                // started again.
                App.EDIT.commit();
                Intent intent = new Intent(App.application, CoreService.class);
                stopService(intent);
                startService(intent);
                break;
            case R.id.ll_set_statusbar_background:
                AlertDialog.Builder statusStyle = new AlertDialog.Builder(SetActivity.this);
                statusStyle.setItems(statusBarFreq, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tvStatusbarBackgroundDes.setText(statusBarFreq[which]);
                        // Same commit-then-restart order as the status bar toggle, run only after
                        // an item is picked.
                        App.EDIT.putInt("StatusBarBackground", which);
                        App.EDIT.commit();
                        Intent intent = new Intent(App.application, CoreService.class);
                        stopService(intent);
                        startService(intent);
                    }
                });
                statusStyle.show();
                break;
            case R.id.ll_auto_location:
                autoLocation = !autoLocation;
                cbSetAutoLocationCheckbox.setChecked(autoLocation);
                App.EDIT.putBoolean("AutoLocation", autoLocation);
                break;
            case R.id.ll_show_bing_wallpaper:
                // From API 23 the storage permission is asked at run time; without it the branch
                // stops here and the toggle happens in onRequestPermissionsResult once granted,
                // while older versions toggle straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE);
                        break;
                    }
                }
                showBingWallpaper = !showBingWallpaper;
                cbSetShowBingWallpaperCheckbox.setChecked(showBingWallpaper);
                App.EDIT.putBoolean("ShowBingWallpaper", showBingWallpaper);
                break;
            case R.id.ll_main_style:
                final AlertDialog.Builder styleBuilder = new AlertDialog.Builder(SetActivity.this);
                styleBuilder.setItems(themeFreq, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tvSetThemeDes.setText(themeFreq[which]);
                        // Only themeOptionSelected changes, so picking the theme already in use
                        // leaves it equal to themeSelected and result 2 is not set.
                        themeOptionSelected = which;
                        App.EDIT.putInt("ThemeOptionSelected", which);
                    }
                });
                styleBuilder.show();
                break;

        }

    }

    /**
     * Completes the wallpaper toggle held back in onClick and commits it at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // A denied or interrupted request leaves the option and its checkbox as they were.
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE:
                //如果请求被中断，那么grantResults数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBingWallpaper = !showBingWallpaper;
                    cbSetShowBingWallpaperCheckbox.setChecked(showBingWallpaper);
                    App.EDIT.putBoolean("ShowBingWallpaper", showBingWallpaper);
                    App.EDIT.commit();
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Same result and commit steps as the back arrow in onClick, so both close the screen alike;
     * finish is called directly instead of super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (themeSelected != themeOptionSelected) {
            setResult(2);
        } else if (backgroundState != allowBackground) {
            setResult(1);
        }
        App.EDIT.commit();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Session start and end are reported to MobclickAgent on each resume and pause, after the
     * superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * super.onCreate already runs the whole BaseActivity setup, initView and initData included,
     * before this inject call.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    /**
     * 根据状态切换UI
     */
    private void changStatus(Boolean enable) {
        // Enabled rows get black titles and 0xff666666 grey descriptions; disabled ones get every
        // text 0xffeeeeee so they look inactive.
        if (enable) {
            tvSetUpdateDes.setTextColor(0xff666666);
            tvSetUpdateTitle.setTextColor(Color.BLACK);
            tvSetCloseRefreshDes.setTextColor(0xff666666);
            tvSetCloseRefreshTitle.setTextColor(Color.BLACK);
            tvSetWifiUpdateTitle.setTextColor(Color.BLACK);
            tvSetShowStatusbarTitle.setTextColor(Color.BLACK);
            tvStatusbarBackgroundDes.setTextColor(0xff666666);
            tvStatusbarBackgroundTitle.setTextColor(Color.BLACK);
            tvSetAutoLocationDes.setTextColor(0xff666666);
            tvSetAutoLocationTitle.setTextColor(Color.BLACK);
        } else {
            tvSetUpdateDes.setTextColor(0xffeeeeee);
            tvSetUpdateTitle.setTextColor(0xffeeeeee);
            tvSetCloseRefreshDes.setTextColor(0xffeeeeee);
            tvSetCloseRefreshTitle.setTextColor(0xffeeeeee);
            tvSetWifiUpdateTitle.setTextColor(0xffeeeeee);
            tvSetShowStatusbarTitle.setTextColor(0xffeeeeee);
            tvStatusbarBackgroundDes.setTextColor(0xffeeeeee);
            tvStatusbarBackgroundTitle.setTextColor(0xffeeeeee);
            tvSetAutoLocationDes.setTextColor(0xffeeeeee);
            tvSetAutoLocationTitle.setTextColor(0xffeeeeee);
        }


        // Only four checkboxes and six rows are locked; the background, theme and wallpaper
        // controls stay active, so the background switch can always be turned back on.
        cbSetCloseRefreshCheckbox.setEnabled(enable);
        cbWifiUpdate.setEnabled(enable);
        cbShowStatusbar.setEnabled(enable);
        cbSetAutoLocationCheckbox.setEnabled(enable);
        llSetUpdateTime.setClickable(enable);
        llCloseUpdate.setClickable(enable);
        llWifiUpdate.setClickable(enable);
        llShowStatusbar.setClickable(enable);
        llSetStatusbarBackground.setClickable(enable);
        llAutoLocation.setClickable(enable);
    }
}
