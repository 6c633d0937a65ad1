/*
 * Drives the settings screen by tapping its rows and picking entries from the list dialogs those
 * rows open, then checks the checkboxes, the description texts, the values in App.SP, the result
 * code set on leaving, and the CoreService stops and starts that Robolectric records. The first
 * test shows that a toggled Wi-Fi row is not saved until the screen is left. The status-bar rows
 * write their value as soon as they are tapped and restart the service. The wallpaper row changes
 * only after the storage permission request is answered.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.talretix.easyweather.activity.SetActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.CoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SetActivityTest extends AppTest {

    @Test
    public void rowsSetTheirValuesAndLeavingCommitsThem() {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        // Three toggles in a row. The close-update tap is checked later through CloseRefresh,
        // which must read false after the screen is left.
        set.findViewById(R.id.ll_close_update).performClick();
        set.findViewById(R.id.ll_wifi_update).performClick();
        set.findViewById(R.id.ll_auto_location).performClick();
        assertTrue(((CheckBox) set.findViewById(R.id.cb_wifi_update)).isChecked());
        set.findViewById(R.id.ll_set_update_time).performClick();
        // Index 4 is the fifth entry. It shows as "9小时" and is stored on leaving as SleepTime
        // 32400000 ms (9 × 3,600,000) with SleepOptionSelected 4.
        choose(4);
        assertEquals("9小时", text(set, R.id.tv_set_update_des));
        set.findViewById(R.id.ll_main_style).performClick();
        choose(1);
        assertEquals("彩色背景", text(set, R.id.tv_set_theme_des));
        // Still false although the checkbox is ticked: the tap has changed only the screen so far.
        assertFalse(App.SP.getBoolean("UpdateOnWiFi", false));

        // Leaving with back commits every pending value. The result code is 2 here, while the
        // background test leaves with 1.
        set.onBackPressed();
        assertEquals(2, shadowOf(set).getResultCode());
        // The default passed here is true, so the assertion passes only if false was actually
        // written.
        assertFalse(App.SP.getBoolean("CloseRefresh", true));
        assertTrue(App.SP.getBoolean("UpdateOnWiFi", false));
        assertTrue(App.SP.getBoolean("AutoLocation", false));
        assertEquals(32400000L, App.SP.getLong("SleepTime", 0));
        assertEquals(4, App.SP.getInt("SleepOptionSelected", 0));
        assertEquals(1, App.SP.getInt("ThemeOptionSelected", 0));
    }

    @Test
    public void backgroundSwitchDisablesTheRowsThatNeedItAndReturnsResultOne() {
        // Committed before setup so the screen reads it while it builds its rows.
        App.EDIT.putBoolean("AllowBackground", false).commit();
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        // With background work off, the update-time and status-bar rows are not clickable, but the
        // wallpaper row stays clickable.
        assertFalse(set.findViewById(R.id.ll_set_update_time).isClickable());
        assertFalse(set.findViewById(R.id.ll_show_statusbar).isClickable());
        assertTrue(set.findViewById(R.id.ll_show_bing_wallpaper).isClickable());
        // Turning background work on makes the dependent rows clickable again at once, before
        // anything is saved.
        set.findViewById(R.id.ll_set_background).performClick();
        assertTrue(set.findViewById(R.id.ll_set_update_time).isClickable());
        // The title-bar back arrow also commits the values, and here it returns result code 1.
        set.findViewById(R.id.iv_set_back).performClick();
        assertEquals(1, shadowOf(set).getResultCode());
        assertTrue(App.SP.getBoolean("AllowBackground", false));
    }

    @Test
    public void statusBarRowsRestartTheService() {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        // Unlike the Wi-Fi row, this tap writes ShowStatusBar straight away. The service is
        // stopped and then started, and the stopped and started queues are read in that order.
        set.findViewById(R.id.ll_show_statusbar).performClick();
        assertTrue(App.SP.getBoolean("ShowStatusBar", false));
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        set.findViewById(R.id.ll_set_statusbar_background).performClick();
        // Index 1 is shown as "透明背景" and stored as StatusBarBackground 1, and the service is
        // started once more.
        choose(1);
        assertEquals(1, App.SP.getInt("StatusBarBackground", 0));
        assertEquals("透明背景", text(set, R.id.tv_status_bar_background_des));
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wallpaperRowAsksForStorageAndTogglesOnlyWhenGranted() {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        set.findViewById(R.id.ll_show_bing_wallpaper).performClick();
        // Denying the request leaves the checkbox unticked.
        host.answerPermissions(set, false);
        assertFalse(((CheckBox) set.findViewById(R.id.cb_set_show_bing_wallpaper_checkbox)).isChecked());
        set.findViewById(R.id.ll_show_bing_wallpaper).performClick();
        // Granting the request on a second tap turns the preference on.
        host.answerPermissions(set, true);
        assertTrue(App.SP.getBoolean("ShowBingWallpaper", false));
        // The third tap turns the setting off without any permission answer being given.
        set.findViewById(R.id.ll_show_bing_wallpaper).performClick();
        assertFalse(((CheckBox) set.findViewById(R.id.cb_set_show_bing_wallpaper_checkbox)).isChecked());
    }

    /** Picks an entry of the list dialog the last tap opened. */
    private static void choose(int which) {
        // The dialog is cast to the support AlertDialog, so the last tap must have opened one of
        // that kind, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, 0);
    }
}
