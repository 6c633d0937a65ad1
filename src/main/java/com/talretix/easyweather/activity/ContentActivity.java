/*
 * Runs the main weather screen: a ViewPager with one ContentFragment per saved city, a
 * pull-to-refresh layout, and a side drawer for city management, theme color, settings, feedback
 * and quit. The saved city ids ("CityLength" and "City"+i in App.SP) are the source of truth. The
 * three lists contentFragments, cityList and cityId are rebuilt from them together, index for
 * index, whenever the set may have changed. Location, weather and core services do the fetching,
 * and a registered receiver hears their broadcast, rebuilds the pages and ends the refresh. Adding
 * a city goes through SetCityActivity with request code 1, settings go through SetActivity with
 * request code 2, and both results come back to onActivityResult.
 */
package com.talretix.easyweather.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.talretix.easyweather.R;
import com.talretix.easyweather.adapter.CityManageAdapter;
import com.talretix.easyweather.adapter.ContentFragmentAdapter;
import com.talretix.easyweather.adapter.HomeSetColorAdapter;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.db.dao.CityListDao;
import com.talretix.easyweather.fragment.ContentFragment;
import com.talretix.easyweather.service.CoreService;
import com.talretix.easyweather.service.GetLocationService;
import com.talretix.easyweather.service.GetWeatherService;
import com.talretix.easyweather.service.UpdateWeatherService;
import com.talretix.easyweather.utils.CommonUtils;
import com.pgyersdk.feedback.PgyFeedback;
import com.pgyersdk.views.PgyerDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the refresh listener and the click listener for the header and drawer rows. It is also
 * CityManageAdapter's callback, whose click removes a city.
 */
public class ContentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, CityManageAdapter.Callback {
    /**
     * The three lists are parallel: entry i of contentFragments, cityList and cityId all describe
     * saved city i, and every rebuild clears all three together before refilling them.
     */
    private ArrayList<ContentFragment> contentFragments;
    /**
     * Scratch holder reused while building pages; it keeps only the last fragment created.
     */
    private ContentFragment cf;
    private ContentFragmentAdapter contentAdapter;
    private ArrayList<String> cityList, cityId;
    private HomeSetColorAdapter homeSetColorAdapter;
    private CityManageAdapter cityManageAdapter;
    /**
     * city, cityName and provinceName are scratch values inside the build loops. color holds the
     * current theme color string passed to Color.parseColor.
     */
    private String provinceName, cityName, city, color;
    private String[] colorArray;
    /**
     * Set in initData when any saved city has no cached weather. The adapter is then not attached
     * at startup, and the receiver attaches it once the update broadcast arrives.
     */
    private boolean cacheWasNull;
    /**
     * A value of 1 selects the drawable background in initData; any other value leaves the
     * layout's own background.
     */
    private int themeOptionSelected;
    private GetWeatherBroadcaseReceiver getWeatherBroadcaseReceiver;
    /**
     * Copy of the saved city count, read again from App.SP in click and in the receiver. onRefresh
     * uses it to choose between locating the device and updating the saved cities.
     */
    private int cityLength;
    /**
     * Static, so the flag outlives this activity instance. It is set when a pull-to-refresh starts
     * a service and cleared by GetWeatherBroadcaseReceiver, which blocks overlapping manual
     * refreshes, or in onDestroy, since that receiver then hears no more broadcasts.
     */
    private static boolean REFRESH_TASK_IS_RUNNING = false;

    /**
     * Request codes for runtime permission requests. They reuse the numbers 1 and 2 that
     * onActivityResult uses, but arrive through a different callback.
     */
    private static final int REQUEST_CODE_ASK_LOCATION = 1;
    private static final int REQUEST_CODE_ASK_RECORD_AUDIO = 2;
    private static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * These fields are package-private because ContentActivity$$ViewInjector assigns them
     * directly. They are null before injection and again after reset.
     */
    @InjectView(R.id.iv_setting)
    ImageView ivSetting;
    @InjectView(R.id.tv_update_time)
    TextView tvUpdateTime;
    @InjectView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.ll_main_background)
    LinearLayout llMainBackground;
    @InjectView(R.id.rl_left_layout_title)
    AutoRelativeLayout rlLeftLayoutTitle;
    @InjectView(R.id.ll_left)
    AutoLinearLayout llLeft;
    @InjectView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @InjectView(R.id.vp_content)
    ViewPager vpContent;
    @InjectView(R.id.elv_city_manage)
    ExpandableListView elvCityManage;
    @InjectView(R.id.ll_set_color)
    AutoLinearLayout llSetColor;
    @InjectView(R.id.ll_set_setting)
    AutoLinearLayout llSetSetting;
    @InjectView(R.id.ll_set_feedback)
    AutoLinearLayout llSetFeedback;
    @InjectView(R.id.ll_set_quit)
    AutoLinearLayout llSetQuit;

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resumed screen to the analytics agent; onPause sends the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in initView, so it is not left registered against a
        // destroyed activity.
        unregisterReceiver(getWeatherBroadcaseReceiver);
        REFRESH_TASK_IS_RUNNING = false;
        super.onDestroy();
    }

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        //屏幕真实高度与显示高度不同时，设置抽屉布局的高度
        int realHeight = getRealScreenHeight();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // getRealScreenHeight returns the real screen height, or 0 if reflection fails. A
        // difference here means the displayed height differs from the real one, so the drawer is
        // pinned to the displayed height.
        if (height - realHeight != 0) {
            ViewGroup.LayoutParams lp = llLeft.getLayoutParams();
            lp.height = height;
        }
        //抽屉标题栏顶部留出状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This cast requires the title's parent to be an AutoLinearLayout.
            AutoLinearLayout.LayoutParams lp = (AutoLinearLayout.LayoutParams) rlLeftLayoutTitle.getLayoutParams();
            lp.setMargins(0, CommonUtils.getStatusBarHeight(), 0, 0);
            rlLeftLayoutTitle.setLayoutParams(lp);
        }
        // The receiver hears only broadcasts carrying this action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talretix.easyweather.service.UpdateWeatherService");
        getWeatherBroadcaseReceiver = new GetWeatherBroadcaseReceiver();
        registerReceiver(getWeatherBroadcaseReceiver, filter);
        // A count of 0 means no city is saved. initData and onRefresh answer that case by starting
        // location instead of a weather update.
        cityLength = App.SP.getInt("CityLength", 0);
        themeOptionSelected = App.SP.getInt("ThemeOptionSelected", 0);
        // The default color applies until the user picks one in the color dialog.
        color = App.SP.getString("color", "#3F51B5");
    }

    @Override
    protected void initData() {
        if (themeOptionSelected == 1) {
            llMainBackground.setBackgroundResource(R.drawable.ic_back_clolor);
        }
        drawerLayout.setBackgroundColor(Color.parseColor(color));
        llLeft.setBackgroundColor(Color.parseColor(color));
        refreshLayout.setColorSchemeColors(Color.parseColor(color));
        refreshLayout.setOnRefreshListener(this);
        contentFragments = new ArrayList<>();
        cityList = new ArrayList<>();
        cityId = new ArrayList<>();
        // Later rebuilds refill these same list objects and call notifyDataSetChanged, rather than
        // building a new adapter.
        contentAdapter = new ContentFragmentAdapter(getSupportFragmentManager(), contentFragments, cityId);
        // getNetype returning -1 is taken as no network.
        if (CommonUtils.getNetype(this) != -1) {
            if (cityLength != 0) {
                cityList.clear();
                // With CityLength 3, this reads City0, City1 and City2 in turn. If City1 has no
                // cache, the page already built for City0 is dropped too, and the loop stops.
                for (int i = 0; i < cityLength; i++) {
                    city = App.SP.getString("City" + i, "");
                    JSONObject weatherCache = App.CACHE.getAsJSONObject(city);
                    // One missing cache entry discards every page and drawer entry already built
                    // and starts a full update instead.
                    if (weatherCache == null) {
                        // checkRun picks the service to start: UpdateWeatherService when it is
                        // true, CoreService otherwise.
                        if (CommonUtils.checkRun()) {
                            startService(new Intent(this, UpdateWeatherService.class));
                        } else {
                            startService(new Intent(this, CoreService.class));
                        }
                        contentFragments.clear();
                        cityList.clear();
                        cityId.clear();
                        cacheWasNull = true;
                        break;
                    } else {
                        cf = new ContentFragment();
                        cf.setFragmentData(city);
                        contentFragments.add(cf);
                        // The drawer label joins the findByCityId result, a full-width comma and
                        // the findById result, each looked up by the same saved id.
                        cityName = CityListDao.findById(App.SP.getString("City" + i, ""));
                        provinceName = CityListDao.findByCityId(App.SP.getString("City" + i, ""));
                        cityList.add(provinceName + "，" + cityName);
                        cityId.add(city);
                    }
                }
                // The adapter is attached only when every city had cache. Otherwise the pager
                // stays empty until the receiver attaches it.
                if (!cacheWasNull) {
                    vpContent.setAdapter(contentAdapter);
                    // A missing RefreshTime of 0 formats as the epoch's HH:mm in the device time
                    // zone.
                    long refreshTime = App.SP.getLong("RefreshTime", 0);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    String time = simpleDateFormat.format(new Date(refreshTime));
                    tvUpdateTime.setText(time + "更新");
                    // Here CoreService is started only when checkRun is false.
                    // UpdateWeatherService is not started, because every page already has cache.
                    if (!CommonUtils.checkRun()) {
                        startService(new Intent(this, CoreService.class));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                    // Only coarse location is checked here, but the request below asks for fine
                    // and coarse together. onRequestPermissionsResult then reads the first, fine,
                    // result.
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        startService(new Intent(this, GetLocationService.class));
                        // Posted to the view's queue, so the spinner is turned on after the
                        // current setup code finishes.
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(true);
                            }
                        });
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,},
                                REQUEST_CODE_ASK_LOCATION);
                    }
                } else {
                    startService(new Intent(this, GetLocationService.class));
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                        }
                    });
                }
            }
        } else {
            Toast.makeText(this, "未检测到网络", Toast.LENGTH_SHORT).show();
        }
        // Built from cityList in every branch, even when that list is empty. Passing this as the
        // callback routes the adapter's remove clicks to click.
        cityManageAdapter = new CityManageAdapter(this, cityList, this);
        elvCityManage.setAdapter(cityManageAdapter);
        // Passing null hides the group expand indicator.
        elvCityManage.setGroupIndicator(null);
        elvCityManage.setOnChildClickListener(new CityManageChildClickListener());
        // Keeps every city page alive off-screen. With an empty list, the pager raises the limit
        // to its minimum of one.
        vpContent.setOffscreenPageLimit(cityList.size());
        ivSetting.setOnClickListener(this);
        llSetColor.setOnClickListener(this);
        llSetSetting.setOnClickListener(this);
        llSetFeedback.setOnClickListener(this);
        llSetQuit.setOnClickListener(this);
    }

    @Override
    public void click(View v) {
        cityLength = App.SP.getInt("CityLength", 0);
        if (cityLength == 1) {
            Toast.makeText(this, "请至少保留一个城市", Toast.LENGTH_SHORT).show();
        } else {
            int cityIndex = (int) v.getTag();
            CommonUtils.removeCity(cityIndex);
            contentFragments.clear();
            cityList.clear();
            cityId.clear();
            // Read again after removeCity, so the loop uses the count it left behind.
            cityLength = App.SP.getInt("CityLength", 0);
            for (int i = 0; i < cityLength; i++) {
                city = App.SP.getString("City" + i, "");
                cf = new ContentFragment();
                cf.setFragmentData(city);
                contentFragments.add(cf);
                cityId.add(city);
                cityName = CityListDao.findById(App.SP.getString("City" + i, ""));
                provinceName = CityListDao.findByCityId(App.SP.getString("City" + i, ""));
                cityList.add(provinceName + "，" + cityName);
            }
            cityManageAdapter.notifyDataSetChanged();
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION:
                // Only the first result is checked; for the location request that is
                // ACCESS_FINE_LOCATION. A denial, or a cancelled request with no results, sends
                // the user to pick a city by hand with request code 1.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, GetLocationService.class));

                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                        }
                    });
                } else {
                    Toast.makeText(this, "定位失败,请手动设置城市", Toast.LENGTH_SHORT).show();
                    // Request code 1 routes SetCityActivity's result to the add-city branch of
                    // onActivityResult.
                    startActivityForResult(new Intent(this, SetCityActivity.class), 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            case REQUEST_CODE_ASK_RECORD_AUDIO:
                // The feedback dialog opens whether or not audio was granted; only voice feedback
                // is lost when it is denied or the request is cancelled.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"没有获取录音权限,将无法语音反馈",Toast.LENGTH_SHORT).show();
                }
                // Same dialog styling as the direct path in onClick: the theme color for the title
                // and white title text.
                PgyerDialog.setDialogTitleBackgroundColor(color);
                PgyerDialog.setDialogTitleTextColor("#FFFFFF");
                PgyFeedback.getInstance().showDialog(this);
                break;
            default:
                // Codes not handled here, such as REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE, go to
                // the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    if (CommonUtils.getNetype(this) != -1) {
                        // data is read without a null check, so result code 1 must come with an
                        // Intent carrying the "city" extra.
                        String cityId = data.getStringExtra("city");
                        // saveCity returning false is taken as the city being saved already.
                        boolean result = CommonUtils.saveCity(cityId);
                        if (result) {
                            // Whichever service is started, the spinner is shown; the receiver
                            // later rebuilds the pages and turns the spinner off.
                            // REFRESH_TASK_IS_RUNNING is not set on this path.
                            if (CommonUtils.checkRun()) {
                                startService(new Intent(this, GetWeatherService.class));
                                refreshLayout.setRefreshing(true);
                            } else {
                                startService(new Intent(this, CoreService.class));
                                refreshLayout.setRefreshing(true);
                            }
                        } else {
                            Toast.makeText(this, "该城市已存在", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "未开启网络", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                if (resultCode == 1) {
                    // AllowBackground defaults to true. Turning it off stops CoreService at once;
                    // turning it on starts CoreService only when checkRun is false.
                    boolean allowBackground = App.SP.getBoolean("AllowBackground", true);
                    if (allowBackground) {
                        if (!CommonUtils.checkRun()) {
                            startService(new Intent(this, CoreService.class));
                        }
                    } else {
                        stopService(new Intent(this, CoreService.class));
                    }
                } else if (resultCode == 2) {
                    // Result code 2 re-applies the background from the saved option: 0 makes it
                    // transparent, any other value uses the drawable.
                    if (App.SP.getInt("ThemeOptionSelected", 0) == 0) {
                        llMainBackground.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        llMainBackground.setBackgroundResource(R.drawable.ic_back_clolor);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (REFRESH_TASK_IS_RUNNING) {
            Toast.makeText(this, "刷新正在进行，请稍等", Toast.LENGTH_SHORT).show();
        } else {
            if (CommonUtils.getNetype(this) != -1) {
                if (cityLength == 0) {
                    startService(new Intent(this, GetLocationService.class));
                } else {
                    startService(new Intent(this, UpdateWeatherService.class));
                }
                REFRESH_TASK_IS_RUNNING = true;
            } else {
                Toast.makeText(this, "未检测到网络", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.ll_set_color:
                // The grid position picked is used as an index into this array, and the same array
                // is kept for SetColorClickListener.
                colorArray = getResources().getStringArray(R.array.color);
                AlertDialog.Builder setColorBuilder = new AlertDialog.Builder(this);
                setColorBuilder.setTitle("更换颜色");
                View inflate = getLayoutInflater().inflate(R.layout.home_select_color, null);
                setColorBuilder.setView(inflate);
                GridView gvSelectColor = (GridView) inflate.findViewById(R.id.gv_select_color);
                homeSetColorAdapter = new HomeSetColorAdapter(this, colorArray);
                gvSelectColor.setAdapter(homeSetColorAdapter);
                gvSelectColor.setOnItemClickListener(new SetColorClickListener());
                // show creates and displays the dialog. Picking a color does not close it.
                setColorBuilder.show();
                break;
            case R.id.ll_set_setting:
                // Request code 2 routes SetActivity's result codes 1 and 2 to onActivityResult.
                startActivityForResult(new Intent(this, SetActivity.class), 2);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.ll_set_feedback:
                // Before Android M, permissions are granted at install time, so the dialog opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // In this case the dialog opens from onRequestPermissionsResult, after the
                        // user answers.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_CODE_ASK_RECORD_AUDIO);
                    }else {
                        PgyerDialog.setDialogTitleBackgroundColor(color);
                        PgyerDialog.setDialogTitleTextColor("#FFFFFF");
                        PgyFeedback.getInstance().showDialog(this);
                    }
                } else {
                    PgyerDialog.setDialogTitleBackgroundColor(color);
                    PgyerDialog.setDialogTitleTextColor("#FFFFFF");
                    PgyFeedback.getInstance().showDialog(this);
                }
                break;
            case R.id.ll_set_quit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 选择城市管理内列表项监听器
     */
    private class CityManageChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (childPosition == cityList.size()) {
                startActivityForResult(new Intent(ContentActivity.this, SetCityActivity.class), 1);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                vpContent.setCurrentItem(childPosition, false);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            return true;
        }
    }

    /**
     * 选择颜色监听器
     */
    private class SetColorClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 19) {
                Toast.makeText(ContentActivity.this, "此功能还在完善中", Toast.LENGTH_SHORT).show();
            } else {
                color = colorArray[position];
                App.EDIT.putString("color", colorArray[position]);
                App.EDIT.putInt("ColorIndex", position);
                // commit writes synchronously, so the new color is stored before this handler
                // continues.
                App.EDIT.commit();
                // Lets the color grid redraw after the saved values change.
                homeSetColorAdapter.notifyDataSetChanged();
                drawerLayout.setBackgroundColor(Color.parseColor(colorArray[position]));
                llLeft.setBackgroundColor(Color.parseColor(colorArray[position]));
                refreshLayout.setColorSchemeColors(Color.parseColor(colorArray[position]));
            }
        }
    }

    /**
     * 广播接收器
     */
    private class GetWeatherBroadcaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // GetLocationService is stopped on every broadcast, whether or not it was running.
            stopService(new Intent(ContentActivity.this, GetLocationService.class));
            // A null reason matches none of the named values and takes the last branch; the
            // literal-first equals calls never throw on null.
            String reason = intent.getStringExtra("reason");
            cityLength = App.SP.getInt("CityLength", 0);
            contentFragments.clear();
            cityList.clear();
            cityId.clear();
            if (cityLength != 0) {
                for (int i = 0; i < cityLength; i++) {
                    city = App.SP.getString("City" + i, "");
                    cf = new ContentFragment();
                    cf.setFragmentData(city);
                    contentFragments.add(cf);
                    cityId.add(city);
                    cityName = CityListDao.findById(App.SP.getString("City" + i, ""));
                    provinceName = CityListDao.findByCityId(App.SP.getString("City" + i, ""));
                    cityList.add(provinceName + "，" + cityName);
                }
            }
            // The pages and the drawer follow the refilled lists whatever the reason, since a
            // city that failed to load stays saved.
            contentAdapter.notifyDataSetChanged();
            cityManageAdapter.notifyDataSetChanged();
            if ("success".equals(reason)) {
                vpContent.setAdapter(contentAdapter);
                long refreshTime = App.SP.getLong("RefreshTime", 0);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String time = simpleDateFormat.format(new Date(refreshTime));
                tvUpdateTime.setText(time + "更新");
            } else if ("定位失败".equals(reason)) {
                Toast.makeText(ContentActivity.this, "定位失败,请手动设置城市", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(ContentActivity.this, SetCityActivity.class), 1);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if ("added".equals(reason)) {
                // Index cityLength is one past the last page, and the pager clamps it: with 3
                // cities, item 3 shows page 2.
                vpContent.setCurrentItem(cityLength, false);
            } else {
                // A failed city stays saved, so the pages are shown as their cache allows.
                vpContent.setAdapter(contentAdapter);
                Toast.makeText(ContentActivity.this, reason, Toast.LENGTH_SHORT).show();
            }
            // The limit follows the rebuilt list size, so every page stays alive off-screen.
            vpContent.setOffscreenPageLimit(cityList.size());
            refreshLayout.setRefreshing(false);
            REFRESH_TASK_IS_RUNNING = false;
        }
    }

    //通过反射获取屏幕真实高度
    private int getRealScreenHeight() {
        // Stays 0 unless the reflective call succeeds.
        int realHeight = 0;
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            // getRealMetrics is looked up by reflection. Any exception, including a missing
            // method, is printed and leaves realHeight at 0.
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(mDisplay, mDisplayMetrics);
            realHeight = mDisplayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    //返回键：抽屉打开时关闭抽屉，否则结束界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the back key on ACTION_DOWN is consumed. Returning true stops the default back
        // handling from also running, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = drawerLayout.isDrawerOpen(GravityCompat.START);
            if (result){
                drawerLayout.closeDrawer(GravityCompat.START);
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
