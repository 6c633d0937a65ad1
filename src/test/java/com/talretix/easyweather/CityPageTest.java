/*
 * Tests a city's weather page: the main screen with one fetched city, the air-quality text for
 * each AQI band, and a page rendered with no life suggestions. The last two tests place a
 * ContentFragment in a bare FragmentActivity through page, so no main screen or drawer is
 * involved.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.talretix.easyweather.application.App;
import com.talretix.easyweather.fragment.ContentFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CityPageTest extends AppTest {

    @Test
    public void pageShowsWeatherAirForecastAndLifeIndices() {
        saveAndFetch("101050101");
        Activity main = host.launch().get();
        // Waits for the city name so the remaining reads see a filled page.
        assertTrue(host.waitFor(() -> "哈尔滨".equals(text(main, R.id.tv_location))));
        assertEquals("小雪 -16℃~-9℃", text(main, R.id.tv_weekAndTemp));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_start_of_temperature).getVisibility());
        assertEquals("12", text(main, R.id.tv_temperature));
        assertEquals("西北风", text(main, R.id.tv_wind));
        assertEquals("4-5级", text(main, R.id.tv_windPower));
        assertEquals("70%", text(main, R.id.tv_dity));
        assertEquals("空气：良", text(main, R.id.tv_quality));

        // Tapping the air text opens a dialog; the latest dialog's views hold the AQI and PM2.5
        // lines.
        main.findViewById(R.id.tv_quality).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("AQI：60", text(dialog, R.id.tv_aqi));
        assertEquals("PM2.5：40", text(dialog, R.id.tv_pm25));

        // the forecast grid and the detail pager follow each other
        GridView grid = (GridView) main.findViewById(R.id.gv_home_item);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_future_detail);
        // Clicking grid cell 2 must move the pager to page 2; moving the pager to 4 must then put
        // the highlight background on cell 4 and clear it from cell 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4, false);
        assertNotNull(grid.getAdapter().getView(4, null, grid).getBackground());
        assertNull(grid.getAdapter().getView(2, null, grid).getBackground());

        // a life tile opens its detail row; tapping the row goes back to six tiles
        GridView life = (GridView) main.findViewById(R.id.gv_life_suggest);
        // Tapping tile 1 must leave a single detail row with its title; tapping that row restores
        // six tiles in three columns.
        life.performItemClick(life.getAdapter().getView(1, null, life), 1, 0);
        assertEquals(1, life.getAdapter().getCount());
        assertEquals("感冒指数-较易发", text(life.getAdapter().getView(0, null, life), R.id.tv_life_title));
        life.performItemClick(life.getAdapter().getView(0, null, life), 0, 0);
        assertEquals(6, life.getAdapter().getCount());
        assertEquals(3, life.getNumColumns());
    }

    @Test
    public void airQualityTextFollowsTheAqiBand() throws Exception {
        saveAndFetch("101020100");
        assertEquals("空气：优", page("101020100").quality);
        // Each pair is a sample AQI and the text expected for it, from 51 up to 301.
        String[][] bands = {{"51", "空气：良"}, {"101", "空气：轻度污染"}, {"151", "空气：中度污染"},
                {"201", "空气：重度污染"}, {"301", "空气：严重污染"}};
        for (String[] band : bands) {
            // Overwriting the city's aqi entry for 60 seconds is enough for a freshly built page
            // to pick up the new value.
            App.CACHE.put("101020100aqiJSON", new JSONObject("{\"city\":{\"aqi\":\"" + band[0] + "\"}}"), 60);
            assertEquals(band[1], page("101020100").quality);
        }
        // Save time -1 stores an expiry already past, so the page finds no AQI entry and must show
        // the no-data text.
        App.CACHE.put("101020100aqiJSON", new JSONObject("{\"city\":{\"aqi\":\"0\"}}"), -1);
        Page page = page("101020100");
        assertEquals("空气：暂无", page.quality);
        // a temperature above zero keeps the minus sign hidden
        assertEquals("8", page.temperature);
        assertEquals(View.INVISIBLE, page.minusVisibility);
    }

    @Test
    public void weatherWithoutLifeSuggestionsShowsThePageWithNoTiles() throws Exception {
        saveAndFetch("101020100");
        JSONObject weather = App.CACHE.getAsJSONObject("101020100");
        // The weather entry is written back without its suggestion object, to check that the page
        // still shows its temperature and has zero tiles.
        weather.remove("suggestion");
        App.CACHE.put("101020100", weather, 60);
        Page page = page("101020100");
        assertEquals("8", page.temperature);
        assertEquals(0, page.lifeTiles);
    }

    /**
     * Plain record of the four values page reads from a rendered fragment.
     */
    private static class Page {
        int lifeTiles;
        String quality;
        String temperature;
        int minusVisibility;
    }

    /** Shows one city's page on its own and reads it. */
    private Page page(String cityId) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ContentFragment fragment = new ContentFragment();
        fragment.setFragmentData(cityId);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // executePendingTransactions runs the commit now, so the fragment's view exists before it
        // is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        Page page = new Page();
        page.lifeTiles = ((GridView) fragment.getView().findViewById(R.id.gv_life_suggest)).getAdapter().getCount();
        page.quality = text(fragment.getView(), R.id.tv_quality);
        page.temperature = text(fragment.getView(), R.id.tv_temperature);
        page.minusVisibility = fragment.getView().findViewById(R.id.tv_start_of_temperature).getVisibility();
        return page;
    }
}
