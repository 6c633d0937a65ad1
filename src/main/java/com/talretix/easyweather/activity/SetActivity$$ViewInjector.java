/*
 * Binds each view field of SetActivity to the view with the matching id in the inflated layout,
 * and clears those fields again. inject looks up every id through the finder, which fails with the
 * quoted field description when a view is absent, then casts the view to the field's type; reset
 * sets the same 31 fields back to null. Both methods and the annotated fields in SetActivity must
 * name the same fields, since a field left out of inject stays null and one left out of reset
 * keeps its view.
 */
package com.talretix.easyweather.activity;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talretix.easyweather.R;

public class SetActivity$$ViewInjector {
  /**
   * Runs through the ButterKnife.inject(this) calls in BaseActivity and SetActivity, so source is
   * the activity whose content view was just set; the view variable is reused for every lookup.
   */
  public static void inject(ButterKnife.Finder finder, SetActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_set_back, "field 'ivSetBack'");
    // A ClassCastException on any of these casts means the layout declares a different widget type
    // for the id than the field does.
    target.ivSetBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ll_set, "field 'llSet'");
    // llSet takes the stored theme colour as its background in SetActivity.initData.
    target.llSet = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cb_set_background_checkbox, "field 'cbSetBackgroundCheckbox'");
    // This checkbox mirrors the background switch; changStatus never disables it, so it stays
    // usable when the dependent options are greyed out.
    target.cbSetBackgroundCheckbox = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.tv_set_update_title, "field 'tvSetUpdateTitle'");
    target.tvSetUpdateTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_set_update_des, "field 'tvSetUpdateDes'");
    target.tvSetUpdateDes = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_set_close_refresh_title, "field 'tvSetCloseRefreshTitle'");
    target.tvSetCloseRefreshTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_set_close_refresh_des, "field 'tvSetCloseRefreshDes'");
    target.tvSetCloseRefreshDes = (TextView) view;
    view = finder.findRequiredView(source, R.id.cb_set_close_refresh_checkbox, "field 'cbSetCloseRefreshCheckbox'");
    target.cbSetCloseRefreshCheckbox = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.tv_set_theme_des, "field 'tvSetThemeDes'");
    target.tvSetThemeDes = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_set_background, "field 'llSetBackground'");
    // The LinearLayout rows bound from here on are the views SetActivity registers as click
    // listeners, dispatched by id in its onClick.
    target.llSetBackground = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_set_update_time, "field 'llSetUpdateTime'");
    // llSetUpdateTime is one of the six rows changStatus makes unclickable when the background
    // option is off.
    target.llSetUpdateTime = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_close_update, "field 'llCloseUpdate'");
    target.llCloseUpdate = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_main_style, "field 'llMainStyle'");
    target.llMainStyle = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_set_wifi_update_title, "field 'tvSetWifiUpdateTitle'");
    target.tvSetWifiUpdateTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.cb_wifi_update, "field 'cbWifiUpdate'");
    // cbWifiUpdate is one of the four checkboxes changStatus disables together with those rows.
    target.cbWifiUpdate = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.ll_wifi_update, "field 'llWifiUpdate'");
    target.llWifiUpdate = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_set_show_statusbar_title, "field 'tvSetShowStatusbarTitle'");
    target.tvSetShowStatusbarTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.cb_show_status_bar, "field 'cbShowStatusbar'");
    target.cbShowStatusbar = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.ll_show_statusbar, "field 'llShowStatusbar'");
    target.llShowStatusbar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_set_auto_location_title, "field 'tvSetAutoLocationTitle'");
    target.tvSetAutoLocationTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_set_auto_location_des, "field 'tvSetAutoLocationDes'");
    target.tvSetAutoLocationDes = (TextView) view;
    view = finder.findRequiredView(source, R.id.cb_set_auto_location_checkbox, "field 'cbSetAutoLocationCheckbox'");
    target.cbSetAutoLocationCheckbox = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.ll_auto_location, "field 'llAutoLocation'");
    // llAutoLocation is also locked by changStatus; its title and description are the texts greyed
    // out alongside it.
    target.llAutoLocation = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cb_set_show_bing_wallpaper_checkbox, "field 'cbSetShowBingWallpaperCheckbox'");
    target.cbSetShowBingWallpaperCheckbox = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.ll_show_bing_wallpaper, "field 'llShowBingWallpaper'");
    // llShowBingWallpaper, like llSetBackground and llMainStyle, is left clickable by changStatus.
    target.llShowBingWallpaper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_status_bar_background_title, "field 'tvStatusbarBackgroundTitle'");
    target.tvStatusbarBackgroundTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_status_bar_background_des, "field 'tvStatusbarBackgroundDes'");
    target.tvStatusbarBackgroundDes = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_set_statusbar_background, "field 'llSetStatusbarBackground'");
    target.llSetStatusbarBackground = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_set_title1, "field 'tvSetTitle1'");
    // The three section titles are tinted with the stored colour in initData.
    target.tvSetTitle1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_set_title2, "field 'tvSetTitle2'");
    target.tvSetTitle2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_set_title3, "field 'tvSetTitle3'");
    target.tvSetTitle3 = (TextView) view;
  }

  /**
   * Nulls every field inject assigned, in the same order, so the activity stops referring to the
   * views; no view itself is changed.
   */
  public static void reset(SetActivity target) {
    target.ivSetBack = null;
    target.llSet = null;
    target.cbSetBackgroundCheckbox = null;
    target.tvSetUpdateTitle = null;
    target.tvSetUpdateDes = null;
    target.tvSetCloseRefreshTitle = null;
    target.tvSetCloseRefreshDes = null;
    target.cbSetCloseRefreshCheckbox = null;
    target.tvSetThemeDes = null;
    target.llSetBackground = null;
    target.llSetUpdateTime = null;
    target.llCloseUpdate = null;
    target.llMainStyle = null;
    target.tvSetWifiUpdateTitle = null;
    target.cbWifiUpdate = null;
    target.llWifiUpdate = null;
    target.tvSetShowStatusbarTitle = null;
    target.cbShowStatusbar = null;
    target.llShowStatusbar = null;
    target.tvSetAutoLocationTitle = null;
    target.tvSetAutoLocationDes = null;
    target.cbSetAutoLocationCheckbox = null;
    target.llAutoLocation = null;
    target.cbSetShowBingWallpaperCheckbox = null;
    target.llShowBingWallpaper = null;
    target.tvStatusbarBackgroundTitle = null;
    target.tvStatusbarBackgroundDes = null;
    target.llSetStatusbarBackground = null;
    target.tvSetTitle1 = null;
    target.tvSetTitle2 = null;
    target.tvSetTitle3 = null;
  }
}
