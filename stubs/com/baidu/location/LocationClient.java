// Stand-in for the Baidu location SDK (a device and its server, not had here). start() answers on
// the main thread with the fix set by setFix, or with a failed fix (TypeServerError) when none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation fix;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * The fix the next start() delivers: an address in China, as the device would report it; null
     * for a failed fix.
     */
    public static void setFix(String province, String city, String district) {
        fix = province == null ? null
                : new BDLocation(BDLocation.TypeNetWorkLocation, "中国", province, city, district);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The options are ignored: each start() gives exactly one fix, while the SDK repeats fixes at
     * the scan span when one is set.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = fix != null ? fix
                : new BDLocation(BDLocation.TypeServerError, null, null, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
