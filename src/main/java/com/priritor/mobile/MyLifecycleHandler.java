/*
 * Keeps a process-wide count of activities that are between onStart and onStop; only those two
 * callbacks change anything.
 */
package com.priritor.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities so that the app knows whether it is in the foreground.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Static so the check needs no handler reference, but one instance must be registered or the
     * count never moves. When switching from A to B, B's start (count 2) comes before A's stop
     * (count 1), so the app stays in the foreground.
     */
    private static int started;

    public static boolean isApplicationInForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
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
}
