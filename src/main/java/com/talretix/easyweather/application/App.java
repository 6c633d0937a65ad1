/*
 * Sets up process-wide statics when the application starts: this instance, the private "config"
 * preferences with one shared editor, and the ACache instance, then registers the crash manager.
 * Other classes read these statics, so they are usable only after onCreate runs.
 */
package com.talretix.easyweather.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.talretix.easyweather.utils.ACache;
import com.pgyersdk.crash.PgyCrashManager;

public class App extends Application {
    public static App application;
    public static SharedPreferences SP;
    public static SharedPreferences.Editor EDIT;
    public static ACache CACHE;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SP = getSharedPreferences("config", Context.MODE_PRIVATE);
        EDIT = SP.edit();
        CACHE = ACache.get(this);
        PgyCrashManager.register(this);
    }
}
