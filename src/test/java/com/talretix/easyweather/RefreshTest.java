/*
 * Tests weather refreshes: pull-to-refresh, direct UpdateWeatherService runs, API key rotation,
 * AQI fallback and adding a city. All run against WeatherServer, whose request count and per-key
 * quotas the tests read and set. Outcomes are read from the broadcast the weather services send.
 * reason runs an action, has Host step until a new broadcast appears, checks that the first new
 * one carries UpdateWeatherService's class name as its action, and returns its reason extra.
 * spendEveryKey sets every key's quota to 0 to force server failures.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.CoreService;
import com.talretix.easyweather.service.UpdateWeatherService;
import com.talretix.easyweather.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.WeatherServer;

public class RefreshTest extends AppTest {

    @Test
    public void pullToRefreshUpdatesEveryCityAndTheUpdateTime() {
        saveAndFetch("101010100", "101280101");
        Activity main = host.launch().get();
        assertTrue(host.waitFor(() -> text(main, R.id.tv_update_time) != null));
        // Overwrites the second city's cache with the first city's data, so finding 广州 in it later
        // proves the refresh rewrote it.
        App.CACHE.put("101280101", App.CACHE.getAsJSONObject("101010100"), 60);
        // RefreshTime 0 and the saved request count are baselines: both must have grown once the
        // refresh ends.
        App.EDIT.putLong("RefreshTime", 0).commit();
        int requests = WeatherServer.requests();

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        assertEquals("刷新正在进行，请稍等", ShadowToast.getTextOfLatestToast());
        assertTrue(host.waitFor(() -> !refresh.isRefreshing()));

        // At least two requests, at least one per city, must reach the server.
        assertTrue(WeatherServer.requests() >= requests + 2);
        assertTrue(App.CACHE.getAsJSONObject("101280101").toString().contains("广州"));
        assertTrue(App.SP.getLong("RefreshTime", 0) > 0);
        assertTrue(text(main, R.id.tv_update_time).endsWith("更新"));
    }

    @Test
    public void aRefreshWhoseScreenClosedBeforeItEndedDoesNotBlockTheNextOne() {
        saveAndFetch("101010100");
        ActivityController<Activity> first = host.launch();
        host.step();
        ((SwipeRefreshLayout.OnRefreshListener) first.get()).onRefresh();
        // The first screen is destroyed during its refresh; reason waits for that refresh's
        // broadcast before the next launch.
        reason(() -> first.pause().stop().destroy());

        Activity main = host.launch().get();
        host.step();
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        // The new screen's refresh must still queue UpdateWeatherService, so the ended refresh
        // left no in-progress state behind.
        assertEquals(UpdateWeatherService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refreshOfflineSaysSoAndStops() {
        saveAndFetch("101010100");
        Activity main = host.launch().get();
        host.step();
        // Offline, the refresh toasts, turns the spinner off and starts no service.
        network(-1);
        ((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
        assertEquals("未检测到网络", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh_layout)).isRefreshing());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aCityTheServerDoesNotKnowKeepsItsFailureAndLogsTheStatus() {
        // an id outside the city database
        CommonUtils.saveCity("109999999");
        // A known city saved after the unknown one must keep its cached data while the refresh
        // reports a connection error and logs the server status unknown city.
        CommonUtils.saveCity("101020100");
        assertEquals("连接错误,如一直出现请将该问题反馈给我们", refresh());
        assertEquals("unknown city", App.SP.getString("ServiceErrorLog", ""));
        assertNotNull(App.CACHE.getAsJSONObject("101020100"));
    }

    @Test
    public void keysRotateWhenOneHasNoMoreRequests() {
        // With only the first key spent, the fetch succeeds on another key and nothing is logged.
        WeatherServer.setQuota(WeatherServer.KEYS[0], 0);
        saveAndFetch("101020100");
        assertEquals("", App.SP.getString("ServiceErrorLog", ""));

        // with every key spent the refresh fails and nothing is logged
        spendEveryKey();
        // With every key spent the refresh fails, yet ServiceErrorLog stays empty.
        assertEquals("连接错误,如一直出现请将该问题反馈给我们", refresh());
        assertEquals("", App.SP.getString("ServiceErrorLog", ""));
    }

    @Test
    public void aCityWithoutAqiTakesItsParentCitysAqi() throws Exception {
        // 1010x ids: the first six digits and "100"; others: the last digit made "1"
        saveAndFetch("101010200", "101280102", "101280605", "101050201");
        assertEquals("85", aqi("101010200"));
        assertEquals("60", aqi("101280102"));
        assertEquals("35", aqi("101280605"));
        // For the last id no AQI entry is cached at all.
        assertNull(App.CACHE.getAsJSONObject("101050201aqiJSON"));
    }

    @Test
    public void addingACityFetchesItAndShowsItsPage() throws Exception {
        saveAndFetch("101010100");
        Activity main = host.launch().get();
        assertTrue(host.waitFor(() -> "北京".equals(text(main, R.id.tv_location))));
        // The picker result starts a fetch whose broadcast reason must be added; the pager then
        // builds a second page, showing 宝安, and moves to it.
        assertEquals("added", addCity(main, "101280605"));
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_content);
        assertTrue(host.waitFor(() -> pages.getChildCount() == 2 && "宝安".equals(text(pages.getChildAt(1), R.id.tv_location))));
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The added city's AQI is cached through the same parent fallback.
        assertEquals("35", aqi("101280605"));
    }

    @Test
    public void addingACityWhenEveryKeyIsSpentReportsAServerError() {
        saveAndFetch("101010100");
        Activity main = host.launch().get();
        spendEveryKey();
        // With every key spent, adding a city reports 服务器错误 both in its broadcast and in a toast.
        assertEquals("服务器错误", addCity(main, "101210401"));
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUpdateAtLaunchIsToastedAndTheSavedCitiesPagesShow() {
        saveAndFetch("101010100");
        // The second city is saved without being fetched, so the launch-time update must fetch it
        // with every key spent and fail.
        CommonUtils.saveCity("101210401");
        spendEveryKey();
        Activity main = host.launch().get();
        String failure = "连接错误,如一直出现请将该问题反馈给我们";
        assertTrue(host.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_content);
        // Despite the failure both saved cities get a page, and the first shows 北京.
        assertTrue(host.waitFor(() -> pages.getAdapter() != null && "北京".equals(text(main, R.id.tv_location))));
        assertEquals(2, pages.getAdapter().getCount());
    }

    private static void spendEveryKey() {
        for (String key : WeatherServer.KEYS) {
            WeatherServer.setQuota(key, 0);
        }
    }

    /** Taps the drawer's last row and picks the city; returns the reason the fetch reports. */
    private String addCity(Activity main, String cityId) {
        host.waitFor(() -> host.isRunning(CoreService.class));
        Intent picker = tapAddCity(main);
        return reason(() -> shadowOf(main).receiveResult(picker, 1, new Intent().putExtra("city", cityId)));
    }

    private String aqi(String cityId) throws Exception {
        // Throws if the cityId + aqiJSON entry or its city.aqi field is missing, failing the
        // calling test.
        return App.CACHE.getAsJSONObject(cityId + "aqiJSON").getJSONObject("city").getString("aqi");
    }

    /** Runs the action, waits for the weather services' next broadcast and returns its reason. */
    private String reason(Runnable action) {
        // Counting first makes index before point at the first broadcast sent after the action.
        int before = shadowOf(app).getBroadcastIntents().size();
        action.run();
        // Fails the test if no broadcast arrives within Host's 10 second limit.
        assertTrue(host.waitFor(() -> shadowOf(app).getBroadcastIntents().size() > before));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.talretix.easyweather.service.UpdateWeatherService", sent.get(before).getAction());
        return sent.get(before).getStringExtra("reason");
    }

    private String refresh() {
        // The start is queued only; reason's waitFor steps Host, which runs the service.
        return reason(() -> app.startService(new Intent(app, UpdateWeatherService.class)));
    }
}
