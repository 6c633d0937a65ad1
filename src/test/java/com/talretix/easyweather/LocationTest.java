/*
 * Checks first-run location and how GetLocationService turns a fix into a saved city. The fix is
 * set through LocationClient.setFix before the service runs. Launch tests go through Host.launch
 * and then answer the main screen's permission request the way a user would. locate clears every
 * preference, runs one service start through host.step and returns what landed in City0, so each
 * mapping case starts with no saved city.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.talretix.easyweather.activity.SetCityActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.GetLocationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LocationTest extends AppTest {

    @Test
    public void firstRunLocatesSavesTheCityAndShowsItsPage() {
        // With a fix set and the permission granted, the located district's short name must show,
        // and it must be the one city saved.
        LocationClient.setFix("北京市", "北京市", "海淀区");
        Activity main = host.launch().get();
        host.answerPermissions(main, true);
        assertTrue(host.waitFor(() -> "海淀".equals(text(main, R.id.tv_location))));
        assertEquals(1, App.SP.getInt("CityLength", 0));
        assertEquals("101010200", App.SP.getString("City0", ""));
    }

    @Test
    public void failedFixOpensTheCityPicker() {
        // No fix is set in this test, so locating fails: the city picker opens and the failure is
        // toasted.
        Activity main = host.launch().get();
        host.answerPermissions(main, true);
        assertTrue(host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(SetCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("定位失败,请手动设置城市", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedLocationPermissionOpensThePickerWithoutLocating() {
        Activity main = host.launch().get();
        // After a denial the picker opens and GetLocationService is never left running.
        host.answerPermissions(main, false);
        host.step();
        assertEquals(SetCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!host.isRunning(GetLocationService.class));
    }

    @Test
    public void aCancelledPermissionRequestOpensThePickerAsADenialDoes() {
        Activity main = host.launch().get();
        // Empty permission and result arrays are what a dismissed request delivers; the screen
        // must treat them as a denial.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(SetCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressMapsToTheCityListByDistrictThenCity() {
        // autonomous region and every level down to the city without its suffix
        assertEquals("101130101", locate("新疆维吾尔自治区", "乌鲁木齐市", "天山区"));
        // a district found once its suffix is dropped
        assertEquals("101280102", locate("广东省", "广州市", "番禺区"));
        // a district the list lacks falls back to the city
        assertEquals("101280601", locate("广东省", "深圳市", "南山区"));
        // nothing matches: no city is saved and the failure is broadcast
        assertNull(locate("广东省", "东莞市", "南城区"));
        // The failure is checked on the last broadcast, whose reason extra reads 定位失败.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("定位失败", broadcasts.get(broadcasts.size() - 1).getStringExtra("reason"));
    }

    @Test
    public void locatingASavedCityAgainOnlySaysSo() {
        // The first locate saves the city; the second run does not clear preferences, so the same
        // fix finds it saved, toasts 城市已存在 and keeps CityLength at 1.
        assertEquals("101280601", locate("广东省", "深圳市", "南山区"));
        LocationClient.setFix("广东省", "深圳市", "南山区");
        app.startService(new Intent(app, GetLocationService.class));
        host.step();
        assertEquals(1, App.SP.getInt("CityLength", 0));
        assertEquals("城市已存在", ShadowToast.getTextOfLatestToast());
    }

    /** Runs one fix through GetLocationService with no city saved; returns the city it saved. */
    private String locate(String province, String city, String district) {
        // Clearing first leaves City0 empty, so the null default can only be replaced by a city
        // this fix saved.
        App.EDIT.clear().commit();
        LocationClient.setFix(province, city, district);
        app.startService(new Intent(app, GetLocationService.class));
        host.step();
        return App.SP.getString("City0", null);
    }
}
