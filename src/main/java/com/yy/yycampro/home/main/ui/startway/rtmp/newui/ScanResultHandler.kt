/*
 * Applies a scanned JSON payload to an RTMP item. It reads the stream URL, key and device name,
 * writes them into the clicked item (or else the first SCAN item) and passes the copy to the view
 * model. Success and failure report the same event with a different flag. The scan view is hidden
 * on every path, after either the update or the logged error.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.StatisticsReporter2

class ScanResultHandler(val fragment: NewRtmpLiveFragment, val scanResult: String) {

    fun run() {
        try {
            val json = JSONObject(scanResult)
            val streamUrl = json.optString("streamUrl", "")
            val streamKey = json.optString("streamKey", "")
            val deviceName = json.optString("deviceName", "")

            KLog.i(fragment.logTag, "handleObsScanResult: hasUrl=${streamUrl.isNotEmpty()}, device=$deviceName")

            // An absent or empty URL goes to the catch below, so it is reported as a failure just
            // like malformed JSON.
            if (streamUrl.isEmpty()) throw Exception("streamUrl is empty")

            var obs = fragment.rtmpViewModel.clickItem.value
            if (obs == null) {
                obs = fragment.rtmpViewModel.items.value.firstOrNull { it.type == RtmpItemType.SCAN }
                if (obs == null) throw Exception("obs item not found")
            }
            // Keeps streamName, resets the push state to None and stamps lastUseTime with the current time.
            val updated = obs.copy(
                streamName = obs.streamName,
                streamUrl = streamUrl,
                streamKey = streamKey,
                deviceName = deviceName,
                pushState = RtmpPushState.None,
                lastUseTime = System.currentTimeMillis()
            )
            StatisticsReporter2.reportEvent("60143152", hashMapOf("eft_type" to "0"))
            fragment.rtmpViewModel.updateRtmpItem(updated)
            KLog.i(fragment.logTag, "handleObsScanResult: OBS item updated")
        } catch (e: Exception) {
            KLog.e(fragment.logTag, "handleObsScanResult: parse error", e)
            StatisticsReporter2.reportEvent("60143152", hashMapOf("eft_type" to "1"))
        }
        fragment.hideScanView()
    }
}
