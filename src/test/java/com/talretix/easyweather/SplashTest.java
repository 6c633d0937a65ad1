/*
 * Launches the app from scratch and checks that the splash leaves a non-empty citylist.db in the
 * app's files directory and ends on ContentActivity. It builds its own Host instead of extending
 * AppTest.
 */
package com.talretix.easyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talretix.easyweather.activity.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashCopiesCityListAndOpensMainScreen() {
        Activity main = new Host().launch().get();
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "citylist.db");
        assertTrue(db.length() > 0);
        assertEquals(ContentActivity.class, main.getClass());
    }
}
