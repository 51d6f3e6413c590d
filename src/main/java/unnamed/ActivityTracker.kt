/*
 * The app's activity manager. ActivityTrackerCallbacks keeps its stack, current activity and home screen
 * (the latest created DeviceSupport) up to date from lifecycle events; the app's foreground state
 * and its listeners are those of YyCamActivityManager, which the process lifecycle observer tells.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.yy.yycampro.baselib.utils.appinfo.YyCamActivityManager
import java.lang.ref.WeakReference

object ActivityTracker {
    /** App foreground and background steps. */
    interface StepListener : YyCamActivityManager.AppForegroundListener

    @JvmField var currentActivity: Activity? = null
    @JvmField var deviceSupportActivity: DeviceSupport? = null
    @JvmField val activityStack = ArrayList<WeakReference<Activity>>()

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

    fun isForeground() = YyCamActivityManager.isAppForeground
    fun isAppForeground() = isForeground()
    fun isAppInForeground() = isForeground()

    fun register(listener: YyCamActivityManager.AppForegroundListener) = YyCamActivityManager.addAppForegroundListener(listener)
    fun unregister(listener: YyCamActivityManager.AppForegroundListener) = YyCamActivityManager.removeAppForegroundListener(listener)
    fun registerCallback(listener: YyCamActivityManager.AppForegroundListener) = register(listener)
    fun addListener(listener: YyCamActivityManager.AppForegroundListener) = register(listener)
    fun add(listener: YyCamActivityManager.AppForegroundListener) = register(listener)
    fun remove(listener: YyCamActivityManager.AppForegroundListener) = unregister(listener)

    /** Applies the dialog's window settings each time it starts. */
    fun track(dialog: DialogFragment, setup: (WindowManager.LayoutParams) -> Any?) {
        val window = dialog.dialog?.window ?: return
        window.attributes = window.attributes.also { setup(it) }
    }
}
