/*
 * Exercises the city picker, a single list that shows provinces, then a province's cities, or
 * search results as "province city" rows. Picking a city finishes the picker with result code 1
 * and the city id in the "city" extra. Back and the title arrow first return from cities to
 * provinces, and only then close the picker. The last test feeds a pick back into the main screen
 * and checks that the next visit starts again at the provinces. rows() reads each row's
 * tv_item_name from the adapter, and tap() clicks by position.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.easyweather.activity.SetCityActivity;
import com.talretix.easyweather.application.App;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SetCityTest extends AppTest {

    @Test
    public void provinceThenCityReturnsTheCityId() {
        SetCityActivity picker = Robolectric.setupActivity(SetCityActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_name);
        assertEquals("北京", rows(list).get(0));
        tap(list, rows(list).indexOf("辽宁"));
        // Liaoning's cities are shown in this order, so position 2 below is 朝阳.
        assertEquals(List.of("沈阳", "大连", "朝阳"), rows(list));
        tap(list, 2);
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("101071201", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void backGoesFromCitiesToProvincesThenCloses() {
        SetCityActivity picker = Robolectric.setupActivity(SetCityActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_name);
        tap(list, rows(list).indexOf("西藏"));
        assertEquals(List.of("拉萨"), rows(list));
        // The title back arrow goes from cities back to provinces without closing the picker.
        picker.findViewById(R.id.iv_set_back).performClick();
        assertEquals("北京", rows(list).get(0));
        tap(list, 0);
        // From the cities, the first back press only returns to the provinces. The second press,
        // once the provinces show, finishes the picker.
        picker.onBackPressed();
        assertEquals("北京", rows(list).get(0));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backFromASearchAmongTheCitiesLeavesProvincesThatOpenTheirCities() {
        SetCityActivity picker = Robolectric.setupActivity(SetCityActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_name);
        tap(list, rows(list).indexOf("辽宁"));
        ((EditText) picker.findViewById(R.id.et_search_city)).setText("xm");
        // The back press runs while a search string is still typed among the cities. Afterwards,
        // tapping a province must still open its cities rather than act as a search result.
        picker.onBackPressed();
        tap(list, rows(list).indexOf("西藏"));
        assertEquals(List.of("拉萨"), rows(list));
    }

    @Test
    public void searchMatchesNamesOrPinyinAndAnEmptyBoxShowsProvinces() {
        SetCityActivity picker = Robolectric.setupActivity(SetCityActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_name);
        EditText search = (EditText) picker.findViewById(R.id.et_search_city);
        search.setText("朝阳");
        // A search by name shows every city with that name, one row per province. 朝阳 exists under
        // both 北京 and 辽宁.
        assertEquals(List.of("北京 朝阳", "辽宁 朝阳"), rows(list));
        // initials and full pinyin both match these; each shows once
        search.setText("x");
        assertEquals(List.of("陕西 西安", "青海 西宁", "福建 厦门"), rows(list));
        search.setText("suzhou");
        assertEquals(List.of("江苏 苏州"), rows(list));
        // A string that matches nothing leaves the list empty rather than falling back to the
        // provinces.
        search.setText("无此城");
        assertTrue(rows(list).isEmpty());
        // Clearing the box brings back the province list.
        search.setText("");
        assertEquals("北京", rows(list).get(0));

        search.setText("ba");
        // A search row is picked directly: one tap returns its city id with no province step.
        tap(list, rows(list).indexOf("广东 宝安"));
        assertEquals("101280605", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void everyVisitFromTheDrawerStartsAtTheProvincesEvenAfterASearchPick() {
        saveAndFetch("101010100");
        // The launch uses the first city saved by saveAndFetch, and step() runs the pending work
        // before the drawer is used.
        Activity main = host.launch().get();
        host.step();
        SetCityActivity picker = openPicker(main);
        ListView list = (ListView) picker.findViewById(R.id.lv_name);
        // Opening a province first, then searching, gives the picker a state that the second visit
        // must not inherit.
        tap(list, rows(list).indexOf("陕西"));
        ((EditText) picker.findViewById(R.id.et_search_city)).setText("xm");
        tap(list, rows(list).indexOf("福建 厦门"));
        // The pick is handed back to the main screen as result code 1. It becomes City1, and the
        // pager grows to two pages.
        shadowOf(main).receiveResult(picker.getIntent(), 1, shadowOf(picker).getResultIntent());
        assertEquals("101230201", App.SP.getString("City1", ""));
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_content);
        assertTrue(host.waitFor(() -> pages.getAdapter().getCount() == 2));

        picker = openPicker(main);
        list = (ListView) picker.findViewById(R.id.lv_name);
        tap(list, rows(list).indexOf("河北"));
        // On the second visit the first tap opens a province's cities (石家庄, 保定), so the list was
        // back at the provinces.
        assertEquals(List.of("石家庄", "保定"), rows(list));
        tap(list, 0);
        assertEquals("101090101", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    /** Taps the drawer's last row and opens the picker it starts. */
    private SetCityActivity openPicker(Activity main) {
        return (SetCityActivity) host.open(tapAddCity(main)).get();
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so the text read is the adapter's
            // own for that position.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_item_name)).getText().toString());
        }
        return rows;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }
}
