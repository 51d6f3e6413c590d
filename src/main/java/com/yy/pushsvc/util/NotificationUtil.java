/*
 * Notification helpers of the push SDK.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class NotificationUtil {
    /** True unless one of this app's processes is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // Without a process list the app is taken to be in the background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only processes with IMPORTANCE_FOREGROUND count, and one whose package list holds
            // this package makes the answer false. A visible but not foreground process still
            // counts as background.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    if (pkg.equals(context.getPackageName())) return false;
                }
            }
        }
        return true;
    }
}
