/*
 * Binds the views of ContentActivity's layout to its annotated fields, and later clears them.
 * inject asks the ButterKnife finder for each required view by resource id within the source,
 * casts it to the field's type and stores it on the target. reset sets the same thirteen fields
 * back to null.
 */
package com.talretix.easyweather.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talretix.easyweather.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class ContentActivity$$ViewInjector
{
    /**
     * The third argument names the field for the error ButterKnife raises when a view is missing.
     * Each cast must match the view's class in the layout, or a ClassCastException is thrown here.
     * The target's fields must stay non-private and in this package, because they are assigned
     * directly.
     */
    public static void inject(ButterKnife.Finder finder, final com.talretix.easyweather.activity.ContentActivity target, Object source)
    {
        // One local View is reused for every lookup. Each result is cast and stored before the
        // next lookup overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.iv_setting, "field 'ivSetting'");
        target.ivSetting = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_update_time, "field 'tvUpdateTime'");
        target.tvUpdateTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
        target.refreshLayout = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.ll_main_background, "field 'llMainBackground'");
        target.llMainBackground = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.rl_left_layout_title, "field 'rlLeftLayoutTitle'");
        target.rlLeftLayoutTitle = (AutoRelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ll_left, "field 'llLeft'");
        target.llLeft = (AutoLinearLayout) view;
        view = finder.findRequiredView(source, R.id.drawerLayout, "field 'drawerLayout'");
        target.drawerLayout = (DrawerLayout) view;
        view = finder.findRequiredView(source, R.id.vp_content, "field 'vpContent'");
        target.vpContent = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.elv_city_manage, "field 'elvCityManage'");
        target.elvCityManage = (ExpandableListView) view;
        view = finder.findRequiredView(source, R.id.ll_set_color, "field 'llSetColor'");
        target.llSetColor = (AutoLinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_set_setting, "field 'llSetSetting'");
        target.llSetSetting = (AutoLinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_set_feedback, "field 'llSetFeedback'");
        target.llSetFeedback = (AutoLinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_set_quit, "field 'llSetQuit'");
        target.llSetQuit = (AutoLinearLayout) view;
    }

    /**
     * Nulls exactly the fields that inject sets, so the target keeps no view references
     * afterwards. A field added to inject needs a matching line here.
     */
    public static void reset(com.talretix.easyweather.activity.ContentActivity target)
    {
        target.ivSetting = null;
        target.tvUpdateTime = null;
        target.refreshLayout = null;
        target.llMainBackground = null;
        target.rlLeftLayoutTitle = null;
        target.llLeft = null;
        target.drawerLayout = null;
        target.vpContent = null;
        target.elvCityManage = null;
        target.llSetColor = null;
        target.llSetSetting = null;
        target.llSetFeedback = null;
        target.llSetQuit = null;
    }
}
