package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.talretix.easyweather.activity.SetCityActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.UpdateWeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.TimeZone;

import server.WallpaperServer;
import server.WeatherServer;

/** What the app's tests share: the server replacements, the host, and a few readers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    protected Application app;

    /**
     * Captured before any test moves it and restored after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServers() throws Exception {
        WeatherServer.start();
        WallpaperServer.start();
        // Each test starts with no location fix.
        LocationClient.setFix(null, null, null);
        host = new Host();
        app = RuntimeEnvironment.getApplication();
        // the city list as an earlier launch's splash left it (SplashTest checks the copy itself)
        try (InputStream in = app.getAssets().open("citylist.db")) {
            Files.copy(in, new File(app.getFilesDir(), "citylist.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void stopServersAndRestoreZone() {
        WeatherServer.stop();
        WallpaperServer.stop();
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the clock shows this hour now. */
    protected static void atHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Gives the nearest signed offset, in -11..12. For hour 2 at UTC 20: (2-20)%24 = -18,
        // +24+11 = 17, %24 = 17, -11 = 6.
        int offset = ((hour - utcHour) % 24 + 24 + 11) % 24 - 11;
        // %+03d gives a signed two-digit hour, such as GMT+06:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Saves the cities, as the picker would, and fetches their weather through UpdateWeatherService. */
    protected void saveAndFetch(String... cityIds) {
        for (String cityId : cityIds) {
            com.talretix.easyweather.utils.CommonUtils.saveCity(cityId);
        }
        // the service saves RefreshTime before it broadcasts; a later wait for a broadcast must not
        // take this one
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        app.startService(new Intent(app, UpdateWeatherService.class));
        // Only the last city's cache entry is checked.
        String last = cityIds[cityIds.length - 1];
        // Waits for all three: a new broadcast, a saved RefreshTime and cached weather for the
        // last city.
        if (!host.waitFor(() -> shadowOf(app).getBroadcastIntents().size() > broadcasts
                && App.SP.getLong("RefreshTime", 0) > 0 && App.CACHE.getAsJSONObject(last) != null)) {
            throw new AssertionError("no weather for " + last);
        }
    }

    /** Taps the main screen's last drawer row and returns the city picker it starts, for a result. */
    protected static Intent tapAddCity(Activity main) {
        ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.elv_city_manage);
        cities.expandGroup(0);
        // Flat position 0 is the group header. With 2 saved cities, the cities sit at 1 and 2 and
        // the add row at 3.
        cities.performItemClick(null, 1 + App.SP.getInt("CityLength", 0), 0);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SetCityActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** -1: offline; otherwise a ConnectivityManager type such as TYPE_WIFI. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 sets no active network, which reads as offline.
        shadowOf(cm).setActiveNetworkInfo(type == -1 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static String text(View root, int id) {
        View view = root.findViewById(id);
        // Null when the view is absent; a view that is not a TextView throws ClassCastException.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
