/*
 * Shows the floating window when the app goes to the background during recording and hides it when
 * the app returns to the foreground. Entering the background also sends two reports, but outside
 * recording mode it only logs.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.main.screenrecord.FloatWindowManager
import tv.athena.klog.api.KLog

class FloatWindowLifecycleListener(val manager: FloatWindowManager) : ActivityTracker.StepListener {
    
    override fun onAppEnterBackground() {
        val rootView = manager.floatRootView
        val recording = manager.isRecordingMode
        KLog.i("FloatWindowManager", "App enter background, show float window ${rootView}：${recording}")
        // The state is logged before this check, so both values appear in the log even when
        // nothing else happens.
        if (!manager.isRecordingMode) {
            return
        }
        StatisticsReporter2.reportEvent("60142363", null)
        MetricsReportUtils.report(14, "sliv/background/enter", 0L, null, null)
        val floatRootView = manager.floatRootView
        // With no window yet, one is created and then minimized; an existing hidden one is just
        // made visible.
        if (floatRootView == null) {
            manager.createFloatWindow()
            manager.minimize()
        } else if (floatRootView.visibility != View.VISIBLE) {
            floatRootView.visibility = View.VISIBLE
            KLog.i("FloatWindowManager", "showFloatWindow")
        }
    }

    override fun onAppEnterForeground() {
        KLog.i("FloatWindowManager", "App enter foreground, hide float window")
        val floatRootView = manager.floatRootView
        // Hiding uses GONE and ignores recording mode. It is skipped only when there is no window
        // or the window is already GONE.
        if (floatRootView != null && floatRootView.visibility != View.GONE) {
            floatRootView.visibility = View.GONE
            KLog.i("FloatWindowManager", "hideFloatWindow")
        }
    }
}
