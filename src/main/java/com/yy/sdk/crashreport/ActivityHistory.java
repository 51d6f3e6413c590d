/*
 * Counts activities between onActivityStarted and onActivityStopped to tell whether any of the
 * app's activities is visible; the other lifecycle callbacks do nothing. The single INSTANCE is
 * registered with the Application, and from then on isForeground is true while the count is above
 * zero.
 */
package com.yy.sdk.crashreport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录前台 Activity 数，CrashReport.init 时注册到 Application
 */
public class ActivityHistory implements Application.ActivityLifecycleCallbacks {
    public static final ActivityHistory INSTANCE = new ActivityHistory();

    private int startedCount = 0;

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero or above when a stop arrives with no matching start,
        // such as for an activity that was started before registration.
        if (startedCount > 0) {
            startedCount--;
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
}
