/*
 * Forwards beauty panel callbacks into the home view model's flows and reports panel open and
 * close metrics. Visibility changes go to eventFlow and panel states go to resumeFlow. The lock's
 * panelOpen flag ensures each real open or close transition is reported exactly once.
 */
package unnamed

import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.beauty.BeautyPanelMetricEvent
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelEventHandler

class BeautyPanelEventHandler(private val homeViewModel: HomeViewModel): ILiveBeautyPanelEventHandler {
    override fun onEditSticker(isShow: Boolean) {

    }

    override fun onPanelDetailsShown(isShow: Boolean) {
        LogUtil.v("initBeauty onPanelDetailsShown = ", "HomeViewModel", isShow)
        homeViewModel.eventFLow.tryEmit(isShow)
    }

    override fun onPanelShown(isShow: Boolean) {
        LogUtil.v("initBeauty onPanelShown = ", "HomeViewModel", isShow)
        homeViewModel.eventFLow.tryEmit(isShow)
        // A null device support counts as portrait.
        val isLandscape = ActivityTracker.deviceSupport?.isLandscape() ?: false
        val orientation = if (isLandscape) "landscape" else "portrait"
        val lock = homeViewModel.lock
        // Only a change in panelOpen yields an event. A show while closed gives OPEN and sets the
        // flag, and a hide while open gives CLOSE and clears it. Repeats give null. Example: show,
        // show, hide reports OPEN once and CLOSE once.
        val metricEvent = if (isShow && !lock.panelOpen) {
            lock.panelOpen = true
            BeautyPanelMetricEvent.OPEN
        } else if (!isShow && lock.panelOpen) {
            lock.panelOpen = false
            BeautyPanelMetricEvent.CLOSE
        } else {
            null
        }
        when (metricEvent) {
            null -> {
                // 状态未发生变化，不进行上报
            }
            BeautyPanelMetricEvent.OPEN -> {
                // Report failures are logged and swallowed so they cannot escape the callback.
                // panelOpen has already changed by this point.
                try {
                    KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=bety/panel/open")
                    // Only the open report carries the orientation dimension, while the close
                    // report passes null.
                    StatReporter.report(6, "bety/panel/open", 0L, null, hashMapOf("orientation" to orientation))
                    KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=bety/panel/open")
                } catch (e: Exception) {
                    KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=bety/panel/open", e)
                }
            }
            BeautyPanelMetricEvent.CLOSE -> {
                try {
                    KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=bety/panel/close")
                    StatReporter.report(14, "bety/panel/close", 0L, null, null)
                    KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=bety/panel/close")
                } catch (e: Exception) {
                    KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=bety/panel/close", e)
                }
            }
        }
    }

    override fun onPanelState(panelState: PanelShowState) {
        KLog.i("HomeViewModel","initBeauty onPanelState = " + panelState)
        homeViewModel.resumeFlow.tryEmit(panelState)
    }
}
