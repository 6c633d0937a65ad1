package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import com.talretix.easyweather.application.App;
import com.talretix.easyweather.widget.WeatherWidget4x1;
import com.talretix.easyweather.widget.WeatherWidget4x2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = WidgetHostShadow.class)
public class WidgetTest extends AppTest {

    @Test
    public void bothWidgetsShowTheFirstCityAfterARefresh() throws Exception {
        org.robolectric.shadows.ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(WeatherWidget4x1.class, R.layout.widget_4x1);
        int large = widgets.createWidget(WeatherWidget4x2.class, R.layout.widget_4x2);
        new WeatherWidget4x1().onEnabled(app);
        new WeatherWidget4x2().onEnabled(app);
        assertTrue(App.SP.getBoolean("4x1", false) && App.SP.getBoolean("4x2", false));

        saveAndFetch("101020100", "101010100");
        JSONObject weather = App.CACHE.getAsJSONObject("101020100");
        JSONObject today = weather.getJSONArray("daily_forecast").getJSONObject(0);
        String range = today.getJSONObject("tmp").getString("min") + "℃~" + today.getJSONObject("tmp").getString("max") + "℃";
        View view = widgets.getViewFor(small);
        assertEquals("8", text(view, R.id.tv_widget_temp));
        assertEquals("上海  多云", text(view, R.id.tv_widget_4x1_city_type));
        assertEquals(range, text(view, R.id.tv_widget_4x1_temp));

        view = widgets.getViewFor(large);
        assertEquals("8℃", text(view, R.id.tv_wendu));
        assertTrue(text(view, R.id.tv_location_temp).startsWith("上海  ") && text(view, R.id.tv_location_temp).endsWith(range));
        String sixth = weather.getJSONArray("daily_forecast").getJSONObject(6).getJSONObject("cond").getString("txt_d");
        assertEquals(sixth, text(view, R.id.tv_6th_textview));
    }
}
