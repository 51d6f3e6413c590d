/*
 * Current and home screens of the app, taken from ActivityTracker (which the activity lifecycle
 * callbacks keep), and the listeners told when the whole app enters the foreground or the
 * background. YyCamActivityManagerObserver, registered on the process lifecycle, reports those
 * changes here.
 */
package com.yy.yycampro.baselib.utils.appinfo

import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.DeviceSupport

object YyCamActivityManager {

    private const val TAG = "YyCamActivityManager"

    /** Told when the app as a whole goes to the foreground or the background. */
    interface AppForegroundListener {
        fun onAppEnterForeground() {}
        fun onAppEnterBackground() {}
    }

    private val listeners = CopyOnWriteArrayList<AppForegroundListener>()

    @Volatile
    var isAppForeground: Boolean = false
        private set

    /** The current activity when it is the home screen (which implements DeviceSupport). */
    val current: DeviceSupport?
        get() = ActivityTracker.currentActivity as? DeviceSupport

    val homeActivity: DeviceSupport?
        get() = ActivityTracker.deviceSupportActivity

    fun addAppForegroundListener(listener: AppForegroundListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeAppForegroundListener(listener: AppForegroundListener) {
        listeners.remove(listener)
    }

    internal fun onAppForegroundChanged(foreground: Boolean) {
        KLog.i(TAG, "onAppForegroundChanged: $foreground")
        isAppForeground = foreground
        for (listener in listeners) {
            if (foreground) listener.onAppEnterForeground() else listener.onAppEnterBackground()
        }
    }
}
