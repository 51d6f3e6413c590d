/*
 * The app's activity manager. ActivityTracker2 keeps its stack, current activity and home screen
 * (the latest created DeviceSupport) up to date from lifecycle events; the process lifecycle
 * observer reports foreground changes through setForeground, which hands them to the listeners.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog

object ActivityTracker {
    /** App foreground and background steps. */
    interface StepListener {
        fun onAppEnterForeground()

        fun onAppEnterBackground()
    }

    @JvmField var currentActivity: Activity? = null
    @JvmField var deviceSupportActivity: DeviceSupport? = null
    @JvmField val activityStack = ArrayList<WeakReference<Activity>>()
    private val listeners = CopyOnWriteArrayList<StepListener>()
    @Volatile private var foreground = false

    var topActivity: Activity?
        get() = currentActivity
        set(value) { currentActivity = value }
    val b get() = currentActivity
    val activity get() = currentActivity
    val currentContext: Context? get() = currentActivity
    val appContext: Context? get() = currentActivity?.applicationContext
    val activityList get() = activityStack
    @JvmStatic fun getCurrentActivity() = currentActivity

    val deviceSupport get() = deviceSupportActivity
    val homeActivity get() = deviceSupportActivity
    val main get() = deviceSupportActivity
    val orientationController get() = deviceSupportActivity
    val orientationSwitcher get() = deviceSupportActivity
    val current get() = currentActivity as? DeviceSupport
    val absoluteCurrentActivity get() = current
    val instance: ActivityTracker? get() = this

    fun isForeground() = foreground
    fun isAppForeground() = foreground
    fun isAppInForeground() = foreground

    /** Called by the process lifecycle observer; each change reaches every listener. */
    @JvmStatic
    fun setForeground(inForeground: Boolean) {
        if (foreground == inForeground) return
        foreground = inForeground
        KLog.i("YyCamActivityManager", "app foreground: $inForeground")
        listeners.forEach { if (inForeground) it.onAppEnterForeground() else it.onAppEnterBackground() }
    }

    fun register(listener: StepListener) = listeners.addIfAbsent(listener)
    fun unregister(listener: StepListener) = listeners.remove(listener)
    fun registerCallback(listener: StepListener) = register(listener)
    fun addListener(listener: StepListener) = register(listener)
    fun add(listener: StepListener) = register(listener)
    fun remove(listener: StepListener) = unregister(listener)

    /** Applies the dialog's window settings each time it starts. */
    fun track(dialog: DialogFragment, setup: (WindowManager.LayoutParams) -> Any?) {
        val window = dialog.dialog?.window ?: return
        window.attributes = window.attributes.also { setup(it) }
    }
}
