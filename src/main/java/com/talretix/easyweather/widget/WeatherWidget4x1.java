/*
 * App widget provider for the one-row widget: it fills the views from cached data, adds the tap
 * action, and records in the preferences whether any instance exists.
 */
package com.talretix.easyweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talretix.easyweather.R;
import com.talretix.easyweather.activity.ContentActivity;
import com.talretix.easyweather.application.App;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherWidget4x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshes the data views first. The partial update below then only adds the click
        // action that opens ContentActivity, and keeps the data.
        WidgetController.update4x1();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        //给Widget设置点击事件，打开主界面
        Intent intent = new Intent(context, ContentActivity.class);
        // Request code 0 and no flags; the intent opens ContentActivity and is attached to the
        // widget_4x1 view.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_4x1, pendingIntent);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        //第一个widget被创建时执行的方法
        App.EDIT.putBoolean("4x1", true);
        // The 4x1 flag is what UpdateWeatherService checks before redrawing this widget after a
        // refresh; it is set from the first instance until the last one is removed.
        App.EDIT.commit();

        WidgetController.update4x1();

    }

    @Override
    public void onDisabled(Context context) {
        //widget被删除时执行的方法
        App.EDIT.putBoolean("4x1", false);
        App.EDIT.commit();
    }


}
