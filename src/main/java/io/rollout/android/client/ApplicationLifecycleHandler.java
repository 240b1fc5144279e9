/*
 * Turns Android activity callbacks and memory-trim signals into single background and foreground
 * events for an Events listener. A count of started activities and an in-background flag are
 * shared between the callbacks. The last activity stop or a UI-hidden trim sends the app to the
 * background, and the next activity start brings it back. The handler implements both callback
 * interfaces and sees both kinds of signal only when registered for each.
 */
package io.rollout.android.client;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells when the app goes to the background (its UI is hidden or its last activity stops) and
 * when it comes back (an activity starts after that).
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final Events events;
    private int startedActivities = 0;
    private boolean inBackground = false;

    public ApplicationLifecycleHandler(Events events) {
        this.events = events;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (inBackground) {
            inBackground = false;
            events.onForegroundEvent();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop with no counted start leaves 0 rather than -1, and the next
        // start-stop pair still reaches 0.
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0) {
            toBackground();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            toBackground();
        }
    }

    /**
     * The flag check means a UI-hidden trim and a last stop arriving together send only one
     * background event.
     */
    private void toBackground() {
        if (!inBackground) {
            inBackground = true;
            events.onBackgroudEvent();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    public interface Events {
        void onForegroundEvent();

        void onBackgroudEvent();
    }
}
