/*
 * Binds ContentFragment's view fields to the views of its inflated layout and clears them again.
 * inject looks up each id through the finder on the source view and assigns the cast result
 * straight into the fragment's package-private fields; reset sets the same fourteen fields back to
 * null. ContentFragment calls ButterKnife.inject in onCreateView and ButterKnife.reset in
 * onDestroyView, which reach these methods, so the fields hold views only between those two calls.
 */
package com.talretix.easyweather.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talretix.easyweather.R;
import com.talretix.easyweather.view.WrapContentHeightViewPager;

public class ContentFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * layout, so each of these ids must exist in the inflated view; a view of another class fails at
   * the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.talretix.easyweather.fragment.ContentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_weatherImage, "field 'ivWeatherImage'");
    target.ivWeatherImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'");
    target.tvLocation = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_weekAndTemp, "field 'tvWeekAndTemp'");
    target.tvWeekAndTemp = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_temperature, "field 'tvTemperature'");
    target.tvTemperature = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_start_of_temperature, "field 'tvStartOfTemperature'");
    target.tvStartOfTemperature = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_temperature, "field 'ivTemperature'");
    target.ivTemperature = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_wind, "field 'tvWind'");
    target.tvWind = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_windPower, "field 'tvWindPower'");
    target.tvWindPower = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_dity, "field 'ivDity'");
    target.ivDity = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_dity, "field 'tvDity'");
    target.tvDity = (TextView) view;
    view = finder.findRequiredView(source, R.id.gv_home_item, "field 'gvHomeItem'");
    target.gvHomeItem = (GridView) view;
    // The cast requires the layout to use WrapContentHeightViewPager itself for this id, not a
    // plain ViewPager.
    view = finder.findRequiredView(source, R.id.vp_future_detail, "field 'vpFutureDetail'");
    target.vpFutureDetail = (WrapContentHeightViewPager) view;
    view = finder.findRequiredView(source, R.id.tv_quality, "field 'tvQuality'");
    target.tvQuality = (TextView) view;
    view = finder.findRequiredView(source, R.id.gv_life_suggest, "field 'gvLifeSuggest'");
    target.gvLifeSuggest = (GridView) view;
  }

  public static void reset(com.talretix.easyweather.fragment.ContentFragment target) {
    // Dropping these references lets the destroyed view hierarchy be collected while the fragment
    // object lives on.
    target.ivWeatherImage = null;
    target.tvLocation = null;
    target.tvWeekAndTemp = null;
    target.tvTemperature = null;
    target.tvStartOfTemperature = null;
    target.ivTemperature = null;
    target.tvWind = null;
    target.tvWindPower = null;
    target.ivDity = null;
    target.tvDity = null;
    target.gvHomeItem = null;
    target.vpFutureDetail = null;
    target.tvQuality = null;
    target.gvLifeSuggest = null;
  }
}
