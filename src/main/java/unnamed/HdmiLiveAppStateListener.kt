/*
 * Logs app background and foreground transitions under the HdmiLiveManager tag, as an
 * ActivityTracker step listener.
 */
package unnamed

import tv.athena.klog.api.KLog

class HdmiLiveAppStateListener : ActivityTracker.StepListener {

    override fun onAppEnterBackground() {
        KLog.d("HdmiLiveManager", "HdmiLive is onAppEnterBackground <<")
    }

    override fun onAppEnterForeground() {
        KLog.d("HdmiLiveManager", "HdmiLive is onAppEnterForeground >>")
    }

}
