/*
 * Drives CoreService under Robolectric and checks when it asks for a weather update, a location
 * fix, a status-bar notification or a wallpaper download. Each test sets preferences through
 * App.EDIT and creates the service with startCore. It then changes a preference and calls tick,
 * whose ACTION_TIME_TICK broadcast makes the service look at its state again, after which Host
 * runs whatever was started. updateAsked drains the started-service queue, so a second call sees
 * only requests made after the first. The tests rely on that to tell a request made at creation
 * from one made on a tick.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.talretix.easyweather.activity.SplashActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.receiver.BootCompletedReceiver;
import com.talretix.easyweather.service.CoreService;
import com.talretix.easyweather.service.GetLocationService;
import com.talretix.easyweather.service.UpdateWeatherService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

import server.WallpaperServer;

public class CoreServiceTest extends AppTest {

    @Test
    public void refreshesWhenTheIntervalHasPassed() {
        saveAndFetch("101020100");
        atHour(12);
        startCore();
        // At hour 12, with the state saveAndFetch leaves, creating the service asks for no update.
        assertFalse(updateAsked());
        // Moves the last refresh to three hours and one second ago, just past the three hours this
        // test treats as the interval, so the next tick asks for an update.
        App.EDIT.putLong("RefreshTime", System.currentTimeMillis() - 3 * 3600000L - 1000).commit();
        tick();
        assertTrue(updateAsked());
    }

    @Test
    public void nightHoursRefreshOnlyWithCloseRefreshOff() {
        saveAndFetch("101020100");
        // RefreshTime 0 makes the last refresh as old as it can be, so only the night rule can
        // hold the update back.
        App.EDIT.putLong("RefreshTime", 0).commit();
        atHour(2);
        // At 2 o'clock no update is asked while CloseRefresh keeps the value it had before this
        // test set it; setting it to false lets the next tick ask.
        startCore();
        assertFalse(updateAsked());
        App.EDIT.putBoolean("CloseRefresh", false).commit();
        tick();
        assertTrue(updateAsked());
    }

    @Test
    public void wifiOnlyRefreshWaitsForWifi() {
        saveAndFetch("101020100");
        App.EDIT.putLong("RefreshTime", 0).putBoolean("UpdateOnWiFi", true).commit();
        atHour(12);
        // On a mobile connection with UpdateOnWiFi set, the overdue refresh waits; it goes ahead
        // on the first tick after the type becomes TYPE_WIFI.
        network(ConnectivityManager.TYPE_MOBILE);
        startCore();
        assertFalse(updateAsked());
        network(ConnectivityManager.TYPE_WIFI);
        tick();
        assertTrue(updateAsked());
    }

    @Test
    public void aCacheMissAsksOnceAndTimedRefreshStillRunsAfterIt() {
        // Saving the city without fetching leaves its cache empty, so creating the service asks
        // for an update at once.
        com.talretix.easyweather.utils.CommonUtils.saveCity("101020100");
        App.EDIT.putLong("RefreshTime", 0).commit();
        atHour(12);
        startCore();
        assertTrue(updateAsked());
        // The second look is false because the first drained the queue and the service asked only
        // once.
        assertFalse(updateAsked());
        // Once the cache is filled and RefreshTime is reset to 0, a tick must still ask, showing
        // the earlier cache-miss request does not block the timed refresh.
        saveAndFetch("101020100");
        App.EDIT.putLong("RefreshTime", 0).commit();
        tick();
        assertTrue(updateAsked());
    }

    @Test
    public void autoLocationRunsOnceADay() {
        App.EDIT.putBoolean("AutoLocation", true).commit();
        startCore();
        // getNextStartedService takes the location start off the queue, so the later null check
        // sees only what the tick started.
        assertEquals(GetLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service stamps LastLocationTime when it starts the location service; a tick on the
        // same day finds the stamp recent and starts nothing.
        assertTrue(App.SP.getLong("LastLocationTime", 0) > 0);
        tick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void statusBarShowsTheFirstCitysWeather() {
        saveAndFetch("101050101");
        App.EDIT.putBoolean("ShowStatusBar", true).commit();
        startCore();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The weather notification is posted under id 1, and its small icon must be the drawable
        // named ic_notifi_12, looked up by name at runtime.
        assertNotNull(shadowOf(manager).getNotification(1));
        assertEquals(app.getResources().getIdentifier("ic_notifi_12", "drawable", app.getPackageName()),
                shadowOf(manager).getNotification(1).getSmallIcon().getResId());
        // Turning ShowStatusBar off and ticking must cancel notification 1.
        App.EDIT.putBoolean("ShowStatusBar", false).commit();
        tick();
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void bootStartsTheServiceWhenAllowedAndNotRunning() {
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // peek leaves the start queued so host.step can run CoreService, which Host then reports
        // to ActivityManager as running.
        assertEquals(CoreService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        host.step();
        // A second boot while CoreService is reported running starts nothing.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        // stopService plus a step removes CoreService from Host's running list, so the next boot
        // is held back only by AllowBackground being false.
        app.stopService(new Intent(app, CoreService.class));
        host.step();
        App.EDIT.putBoolean("AllowBackground", false).commit();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
    public void wallpaperIsFetchedAndShownOnTheSplash() throws Exception {
        atHour(12);
        App.EDIT.putBoolean("ShowBingWallpaper", true).commit();
        startCore();
        // The step runs the service's start command, which begins the wallpaper download.
        host.step();
        // The picture is expected in the app's cache folder on external storage, under the name
        // splash.
        File splash = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/splash");
        // The after value 0 accepts any complete file; the title is checked separately because it
        // may be saved after the picture.
        assertTrue(host.waitFor(() -> downloaded(splash, 0)));
        assertTrue(host.waitFor(() -> !App.SP.getString("SplashTitle", "").isEmpty()));
        assertEquals(WallpaperServer.todaysPicture()[0], App.SP.getString("SplashTitle", ""));

        // a picture from this day last month is over a day old, so it is fetched again
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        App.EDIT.remove("SplashTitle").commit();
        splash.setLastModified(lastMonth.getTimeInMillis());
        tick();
        assertTrue(host.waitFor(() -> !App.SP.getString("SplashTitle", "").isEmpty()));
        // Checking for a write after last month's time proves the file was rewritten, not just
        // left in place.
        assertTrue(host.waitFor(() -> downloaded(splash, lastMonth.getTimeInMillis())));

        // A fresh SplashActivity must show the description block with the second element of
        // todaysPicture as its text.
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.ll_image_splash_des).getVisibility());
        assertEquals(WallpaperServer.todaysPicture()[1], text(activity, R.id.tv_splash_des));
    }

    /** Whether the picture was written whole after the given time: a JPEG ends with its EOI marker. */
    private static boolean downloaded(File splash, long after) {
        try {
            byte[] bytes = Files.readAllBytes(splash.toPath());
            // The length check keeps the last-two-byte reads in range, and the modification time
            // keeps an old complete file from counting as a new download.
            return splash.lastModified() > after && bytes.length > 2
                    && bytes[bytes.length - 2] == (byte) 0xFF && bytes[bytes.length - 1] == (byte) 0xD9;
        } catch (IOException e) {
            // A file that is not there yet counts as not downloaded, so waitFor keeps stepping.
            return false;
        }
    }

    /** Creates the service; what it starts is left for updateAsked, or for the host's next step. */
    private void startCore() {
        // Only onCreate runs here; services it starts stay queued for updateAsked or host.step.
        Robolectric.buildService(CoreService.class).create();
    }

    private void tick() {
        // The step after the broadcast runs the services the tick started and the main looper's
        // queued work.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.step();
    }

    /** Whether the service asked for a weather update since the last look; runs nothing. */
    private boolean updateAsked() {
        Intent intent;
        boolean asked = false;
        // The whole queue is drained, and |= keeps other services started alongside from hiding an
        // update request.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            asked |= UpdateWeatherService.class.getName().equals(intent.getComponent().getClassName());
        }
        return asked;
    }
}
