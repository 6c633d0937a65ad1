package com.talretix.easyweather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The widget host's part Robolectric leaves out: the views the system keeps for each widget, which
 * a full update replaces and a partial one merges into, and from which a launcher rebuilds it.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // An update by component reaches every widget of that provider, each one kept through the
        // per-id update.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // super is still called, so the widgets ShadowAppWidgetManager tracks are updated too.
        super.updateAppWidget(appWidgetId, views);
        // A full update replaces whatever was kept for the id.
        kept.put(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            if (kept.containsKey(appWidgetId)) {
                // Merged in place into the kept views. A partial update with nothing kept is
                // stored as it is.
                kept.get(appWidgetId).mergeRemoteViews(views);
            } else {
                kept.put(appWidgetId, views);
            }
        }
    }

    /** The widget as a launcher rebuilds it from what the system keeps. */
    public View rebuild(int appWidgetId) {
        // An id that was never updated has nothing kept, and this throws NullPointerException.
        return kept.get(appWidgetId).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }
}
