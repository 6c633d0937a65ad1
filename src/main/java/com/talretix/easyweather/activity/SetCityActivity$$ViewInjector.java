/*
 * Binds SetCityActivity's four view fields to the views with matching ids, and clears them again.
 * inject asks the finder for each required view in source and casts it to that field's type. reset
 * sets the same four fields back to null so the activity stops holding those views.
 */
package com.talretix.easyweather.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talretix.easyweather.R;

public class SetCityActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SetCityActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_set_back, "field 'ivSetCityBack'");
    target.ivSetCityBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.et_search_city, "field 'etSearchCity'");
    target.etSearchCity = (EditText) view;
    view = finder.findRequiredView(source, R.id.lv_name, "field 'lvName'");
    target.lvName = (ListView) view;
    view = finder.findRequiredView(source, R.id.setcity_color, "field 'setcityColor'");
    target.setcityColor = (LinearLayout) view;
  }

  public static void reset(SetCityActivity target) {
    target.ivSetCityBack = null;
    target.etSearchCity = null;
    target.lvName = null;
    target.setcityColor = null;
  }
}
