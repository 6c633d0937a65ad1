/*
 * Starts both local servers and sets the location fix from the fix property. It then launches the
 * app, grants the permission it asks for, and waits until the first refresh ends or another screen
 * is started. It then prints any toast, the shown screen's name and the visible texts, and renders
 * that screen's decor view to a PNG. Each step waits on the one before it: the screenshot is taken
 * only after the 500 ms settles, so the drawn views hold what was loaded.
 */
package com.talretix.easyweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.WallpaperServer;
import server.WeatherServer;

/**
 * Starts the app as a user would on a first run (README): the splash, then the main screen, with
 * the location permission granted and the fix given as -Dfix=province,city,district (none: a
 * failed fix). Prints what the screen shows and writes target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both servers are started before launch, so the app's first requests get answers.
        // WallpaperServer.start returns at once if the server already runs.
        WeatherServer.start();
        WallpaperServer.start();
        String fix = System.getProperty("fix", "");
        // Only exactly three comma-separated parts make a fix. The empty default splits into one
        // part, and "a,b" into two, and both give the failed fix.
        String[] parts = fix.split(",");
        LocationClient.setFix(parts.length == 3 ? parts[0] : null, parts.length == 3 ? parts[1] : null,
                parts.length == 3 ? parts[2] : null);
        System.out.println("location fix: " + (parts.length == 3 ? fix : "none"));

        Host host = new Host();
        Activity activity = host.launch().get();
        // The permission is answered only if the launch actually asked for it, and then it is
        // always granted.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("permission asked: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions) + " -> granted");
            host.answerPermissions(activity, true);
        }
        // The wait ends either when the main screen has started another activity or when its
        // SwipeRefreshLayout stops refreshing, whichever comes first.
        host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());
        host.settle(500);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity shown = activity;
        // If another activity was started, that screen is opened and becomes the one printed and
        // drawn instead of the main screen.
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            shown = host.open(shadowOf(activity).getNextStartedActivity()).get();
        }
        host.settle(500);
        System.out.println("screen: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
        View decor = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture matches the screen after
        // the settle.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("wrote " + out.getPath());
    }

    /** Prints the text of every text view that shows on the screen, in layout order. */
    private static void print(View view) {
        // A hidden view, or one with no part on screen, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are replaced so that each text prints on one indented line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
