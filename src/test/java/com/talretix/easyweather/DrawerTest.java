/*
 * Exercises the main screen's side drawer on a launched activity: the city list, picking a city to
 * add, theme colours, settings results, the feedback dialog and back handling. mainWith saves and
 * fetches the given cities, launches through Host and steps once, so started services and
 * main-looper work have run before any assertion. child builds a row straight from the adapter
 * rather than from the laid-out list, so rows can be read and clicked without layout. Toasts and
 * dialogs are read from Robolectric's shadows, which keep the latest of each, so each assertion
 * looks at the most recent one.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.talretix.easyweather.activity.SetActivity;
import com.talretix.easyweather.application.App;
import com.talretix.easyweather.service.CoreService;
import com.talretix.easyweather.service.GetWeatherService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DrawerTest extends AppTest {

    @Test
    public void drawerListsCitiesJumpsToOneAndRemovesOne() {
        Activity main = mainWith("101010100", "101280101", "101140101");
        ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.elv_city_manage);
        ExpandableListAdapter adapter = cities.getExpandableListAdapter();
        // Three cities plus the add-city row give four children in group 0.
        assertEquals(4, adapter.getChildrenCount(0));
        // Row 1 shows the second city as province and city, and the last row is the add-city
        // entry.
        assertEquals("广东，广州", text(child(cities, 1), R.id.tv_set_text));
        assertEquals("添加城市", text(child(cities, 3), R.id.tv_set_text));

        cities.expandGroup(0);
        // Flat positions count the group header first: 1 + 2 is child 2, the third city, so the
        // pager must move to page 2.
        cities.performItemClick(null, 1 + 2, 0);
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_content);
        assertEquals(2, pages.getCurrentItem());

        // Tapping row 1's arrow removes the second city. After the step there are two cities, the
        // third has moved into slot City1, the pager has two pages, and row 1 shows that city.
        child(cities, 1).findViewById(R.id.iv_set_arrow).performClick();
        host.step();
        assertEquals(2, App.SP.getInt("CityLength", 0));
        assertEquals("101140101", App.SP.getString("City1", ""));
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("西藏，拉萨", text(child(cities, 1), R.id.tv_set_text));
    }

    @Test
    public void theLastCityStays() {
        Activity main = mainWith("101010100");
        ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.elv_city_manage);
        // Removing the only city is refused with a toast, and CityLength stays 1.
        child(cities, 0).findViewById(R.id.iv_set_arrow).performClick();
        assertEquals("请至少保留一个城市", ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.SP.getInt("CityLength", 0));
    }

    @Test
    public void aPickedCityIsSavedUnlessItIsThereOrTheDeviceIsOffline() {
        Activity main = mainWith("101010100");
        // The picks are made only once Host reports CoreService running.
        assertTrue(host.waitFor(() -> host.isRunning(CoreService.class)));
        // Picking an id already saved toasts and saves nothing.
        pick(main, "101010100");
        assertEquals("该城市已存在", ShadowToast.getTextOfLatestToast());
        // network(-1) sets no usable connection type, so the pick is refused as offline and
        // CityLength stays 1.
        network(-1);
        pick(main, "101020100");
        assertEquals("未开启网络", ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.SP.getInt("CityLength", 0));
        network(android.net.ConnectivityManager.TYPE_WIFI);
        // Online, the pick is saved in slot City1, and a GetWeatherService start is queued; peek
        // leaves it there.
        pick(main, "101020100");
        assertEquals("101020100", App.SP.getString("City1", ""));
        assertEquals(GetWeatherService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void themeColourIsSavedAndRecoloursTheDrawer() {
        Activity main = mainWith("101010100");
        main.findViewById(R.id.ll_set_color).performClick();
        GridView colours = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_select_color);
        // The colour dialog offers 20 entries; entry 5 saves both the colour string and its index,
        // and repaints the drawer's ll_left panel.
        assertEquals(20, colours.getAdapter().getCount());
        colours.performItemClick(null, 5, 0);
        assertEquals("#2196F3", App.SP.getString("color", ""));
        assertEquals(5, App.SP.getInt("ColorIndex", 0));
        assertEquals(Color.parseColor("#2196F3"), ((ColorDrawable) main.findViewById(R.id.ll_left).getBackground()).getColor());
        // The last entry, 19, only toasts that the feature is unfinished and leaves ColorIndex at
        // 5.
        colours.performItemClick(null, 19, 0);
        assertEquals("此功能还在完善中", ShadowToast.getTextOfLatestToast());
        assertEquals(5, App.SP.getInt("ColorIndex", 0));
    }

    @Test
    public void settingsResultsStartOrStopTheServiceAndSetTheBackground() {
        Activity main = mainWith("101010100");
        assertTrue(host.waitFor(() -> host.isRunning(CoreService.class)));
        main.findViewById(R.id.ll_set_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());

        // Result code 1 makes the screen read AllowBackground: false stops CoreService and true
        // starts it again, each applied by the following host.step.
        App.EDIT.putBoolean("AllowBackground", false).commit();
        shadowOf(main).receiveResult(settings, 1, null);
        host.step();
        assertFalse(host.isRunning(CoreService.class));
        App.EDIT.putBoolean("AllowBackground", true).commit();
        main.findViewById(R.id.ll_set_setting).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, null);
        host.step();
        assertTrue(host.isRunning(CoreService.class));

        // Result code 2 applies the background: ThemeOptionSelected 1 gives a background that is
        // not a plain colour, and 0 gives a transparent ColorDrawable.
        App.EDIT.putInt("ThemeOptionSelected", 1).commit();
        main.findViewById(R.id.ll_set_setting).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 2, null);
        assertFalse(main.findViewById(R.id.ll_main_background).getBackground() instanceof ColorDrawable);
        App.EDIT.putInt("ThemeOptionSelected", 0).commit();
        main.findViewById(R.id.ll_set_setting).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 2, null);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) main.findViewById(R.id.ll_main_background).getBackground()).getColor());
    }

    @Test
    public void feedbackShowsItsDialogInTheThemeColourWithOrWithoutAudio() {
        // The colour is saved before launch, so the feedback dialog is built with it.
        App.EDIT.putString("color", "#009688").commit();
        Activity main = mainWith("101010100");
        main.findViewById(R.id.ll_set_feedback).performClick();
        // Denying the audio permission toasts a warning, but the dialog still opens with a title
        // in the theme colour.
        host.answerPermissions(main, false);
        assertEquals("没有获取录音权限,将无法语音反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.parseColor("#009688"), feedbackTitleColour(ShadowDialog.getLatestDialog()));

        // Resetting makes getLatestDialog return only the dialog opened next.
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.ll_set_feedback).performClick();
        // With RECORD_AUDIO already granted, no permission screen is started before the dialog.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(Color.parseColor("#009688"), feedbackTitleColour(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void backClosesTheDrawerFirstAndQuitFinishes() {
        Activity main = mainWith("101010100");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        main.findViewById(R.id.iv_setting).performClick();
        // The drawer moves only as frames are played, so each open and close is animated before it
        // is checked.
        animate(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press closes the open drawer without finishing; only the second finishes
        // the activity.
        back(main);
        animate(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        Activity again = mainWith("101010100");
        // The quit row finishes the activity directly.
        again.findViewById(R.id.ll_set_quit).performClick();
        assertTrue(again.isFinishing());
    }

    private Activity mainWith(String... cityIds) {
        saveAndFetch(cityIds);
        Activity main = host.launch().get();
        // Stepping once after launch lets the services started at launch and queued main-looper
        // work run.
        host.step();
        return main;
    }

    /** Taps the drawer's last row and returns the picked city to ContentActivity. */
    private void pick(Activity main, String cityId) {
        Intent picker = tapAddCity(main);
        // Result code 1 with a city extra stands for the picker returning a chosen city.
        shadowOf(main).receiveResult(picker, 1, new Intent().putExtra("city", cityId));
    }

    private static View child(ExpandableListView list, int position) {
        // getChildView needs to know whether the row is last, since the last row is drawn as the
        // add-city entry; a null convertView makes it inflate a fresh view.
        return list.getExpandableListAdapter().getChildView(0, position,
                position == list.getExpandableListAdapter().getChildrenCount(0) - 1, null, list);
    }

    /** Plays the drawer's slide frame by frame, as drawing the screen would. */
    private static void animate(DrawerLayout drawer) {
        // Sixty frames of 16 ms give about 960 ms of looper time; computeScroll moves the drawer
        // one settle step per frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so the activity's own back handling runs without dispatching
        // through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int feedbackTitleColour(Dialog dialog) {
        // The feedback title is found by its text, and its background must be a plain
        // ColorDrawable for the colour read to work.
        TextView title = find(dialog.getWindow().getDecorView(), "意见反馈");
        return ((ColorDrawable) title.getBackground()).getColor();
    }

    private static TextView find(View view, String text) {
        // Searches depth first and returns the first match; null when no view in the tree has
        // exactly that text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
