/*
 * Checks that the app's shared cache returns a stored entry, returns null for a key never written,
 * and drops an entry once its save time passes.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talretix.easyweather.application.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void entriesExpireAfterTheirTime() throws Exception {
        App.CACHE.put("101010100", new JSONObject("{\"status\":\"ok\"}"), 1);
        assertEquals("ok", App.CACHE.getAsJSONObject("101010100").getString("status"));
        assertNull(App.CACHE.getAsJSONObject("101020100"));
        // 1100 ms passes the one-second save time with a 100 ms margin.
        Thread.sleep(1100);
        assertNull(App.CACHE.getAsJSONObject("101010100"));
    }
}
