/*
 * Places each widget through WidgetHostShadow, saves and refreshes two cities, and rebuilds the
 * widget from the views the shadow keeps. It checks the first city's temperature, city line, range
 * and forecast, and that a click starts ContentActivity. Each test runs twice: the first round
 * checks the refresh result, and the second checks the result after the provider's own onUpdate.
 * The range helper builds the expected "min℃~max℃" text from the cached weather.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;

import com.talretix.easyweather.activity.ContentActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.widget.WeatherWidget4x1;
import com.talretix.easyweather.widget.WeatherWidget4x2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Each widget as a launcher rebuilds it: after a refresh and after the system's update. */
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest extends AppTest {

    @Test
    public void widget4x1ShowsTheFirstCityAndOpensTheAppAfterARefreshAndAnUpdate() throws Exception {
        int widget = place(WeatherWidget4x1.class, R.layout.widget_4x1, "4x1");
        // The expected range comes from the cache of 101020100, the first saved city, which the
        // widget must show.
        String range = range(App.CACHE.getAsJSONObject("101020100"));
        // Round 0 checks the views kept after the refresh. Round 1 checks them again after
        // onUpdate, so an update must not lose what the refresh set.
        for (int round = 0; round < 2; round++) {
            View view = widgets().rebuild(widget);
            assertEquals("8", text(view, R.id.tv_widget_temp));
            // There are two spaces between the city name and the condition text.
            assertEquals("上海  多云", text(view, R.id.tv_widget_4x1_city_type));
            assertEquals(range, text(view, R.id.tv_widget_4x1_temp));
            assertOpensTheApp(view.findViewById(R.id.widget_4x1));
            new WeatherWidget4x1().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widget});
        }
    }

    @Test
    public void widget4x2ShowsTheFirstCityAndOpensTheAppAfterARefreshAndAnUpdate() throws Exception {
        int widget = place(WeatherWidget4x2.class, R.layout.widget_4x2, "4x2");
        JSONObject weather = App.CACHE.getAsJSONObject("101020100");
        // Index 6 of daily_forecast, the day condition text, is what the sixth forecast view must
        // show.
        String sixth = weather.getJSONArray("daily_forecast").getJSONObject(6).getJSONObject("cond").getString("txt_d");
        for (int round = 0; round < 2; round++) {
            View view = widgets().rebuild(widget);
            assertEquals("8℃", text(view, R.id.tv_wendu));
            // The middle part, which may differ between runs, is matched with ".*". Only the city
            // prefix and the range suffix are fixed.
            assertTrue(text(view, R.id.tv_location_temp).matches("上海  .*" + range(weather)));
            assertEquals(sixth, text(view, R.id.tv_6th_textview));
            assertOpensTheApp(view.findViewById(R.id.widget_4x2_future));
            new WeatherWidget4x2().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widget});
        }
    }

    /** Places the widget, as the launcher would, then saves two cities and refreshes them. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout, String kind) {
        int widget = widgets().createWidget(provider, layout);
        // Placing the widget must set the kind's flag ("4x1" or "4x2") in App.SP.
        assertTrue(App.SP.getBoolean(kind, false));
        // Two cities are saved, in this order. The widget shows only the first one.
        saveAndFetch("101020100", "101010100");
        return widget;
    }

    private WidgetHostShadow widgets() {
        // Because of the class's @Config, the extracted shadow is a WidgetHostShadow, with its
        // kept views and rebuild.
        return Shadow.extract(AppWidgetManager.getInstance(app));
    }

    private void assertOpensTheApp(View clickable) {
        // performClick returns true only if the view has a click listener, so a widget with no
        // click set fails here before the started activity is checked.
        assertTrue(clickable.performClick());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static String range(JSONObject weather) throws Exception {
        JSONObject tmp = weather.getJSONArray("daily_forecast").getJSONObject(0).getJSONObject("tmp");
        // For example, a min of "3" and a max of "9" give "3℃~9℃".
        return tmp.getString("min") + "℃~" + tmp.getString("max") + "℃";
    }
}
