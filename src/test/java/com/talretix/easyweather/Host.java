package com.talretix.easyweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it runs the services the app starts and stops,
 * reports the running ones to ActivityManager (CommonUtils.checkRun), opens the splash and the
 * screen it starts, and answers permission requests as a user would.
 */
public class Host {
    /**
     * Keyed by component, so a second start of a running service reuses its instance. The
     * LinkedHashMap keeps start order in the list reported to ActivityManager.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts SplashActivity and waits until it opens the next screen, which is then started. */
    public ActivityController<Activity> launch() {
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                com.talretix.easyweather.activity.SplashActivity.class).setup();
        // The splash may open its next screen only after background work, so the host polls for it
        // instead of checking once.
        Intent next = waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null)
                ? shadowOf(splash.get()).getNextStartedActivity() : null;
        if (next == null) {
            throw new AssertionError("the splash opened nothing");
        }
        return open(next);
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public ActivityController<Activity> open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (ActivityController<Activity>) (ActivityController<?>) Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Grants (or denies) every permission the activity asked for last, and reports the result to it;
     * the request's own screen is taken off the started activities.
     */
    public void answerPermissions(Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request shows up as a started activity and is taken off. Later checks then see only
        // the app's own starts.
        shadowOf(activity).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granted before the callback runs, so permission checks made inside it already pass.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the services started and stopped since the last call, and the main looper's work. */
    public void step() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again since the last
        // step ends up on a fresh instance. A stop of a service not yet run is ignored.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
            }
            reportRunning();
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = running.get(intent.getComponent());
            if (controller == null) {
                controller = create(intent);
                running.put(intent.getComponent(), controller);
                // Reported before onCreate, so a running check made during creation already finds
                // the service.
                reportRunning();
                controller.create();
            }
            // Every start uses flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            // A service that stopped itself during the command is destroyed at once, as the system
            // would do.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                running.remove(intent.getComponent());
                controller.destroy();
            }
            reportRunning();
        }
        // Idling the main looper delivers the posts and broadcasts the services queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds, for at most 10 s; tells whether it came to hold. */
    public boolean waitFor(BooleanSupplier condition) {
        // Wall-clock limit, since the app's background threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause gives background threads time to progress between steps. An interrupt
                // counts as not coming to hold.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Steps for the given time, so background work the app started can end. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition holds only once the time is up, so this always steps for the full period.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public boolean isRunning(Class<? extends Service> service) {
        // Only services run through step() count as running.
        return running.containsKey(new ComponentName(app, service));
    }

    public <T extends Service> T service(Class<T> service) {
        ServiceController<? extends Service> controller = running.get(new ComponentName(app, service));
        return controller == null ? null : service.cast(controller.get());
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> create(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void reportRunning() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            infos.add(info);
        }
        // Replaces the whole list each time, so a destroyed service disappears from it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
