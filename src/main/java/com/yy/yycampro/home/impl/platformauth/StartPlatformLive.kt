/*
 * Asks the server to start streaming to one platform. Only when the reply code is 0 does it add
 * the platform to the service's live set and notify every connect listener. The outcome is
 * reported as a metric, with -1 when no reply was decoded.
 */
package com.yy.yycampro.home.impl.platformauth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.MetricsReportUtils
import unnamed.ServerUrls2

object StartPlatformLive {
    suspend operator fun invoke(service: PlatformAuthService, platformId: String): Boolean {
        val url = ServerUrls2.instance.startLiveUrl
        // The platform id is sent as a request header
        val params = mapOf("platform" to platformId)
        val result = withContext(Dispatchers.IO) {
            startPlatformLiveRequest(url, null, params)
        }
        val response = result.getOrNull()
        KLog.i(service.TAG, "startPlatformLive: platformId=$platformId, result = $response")

        MetricsReportUtils.reportReturnCodeDefault(
            4,
            "plat/stream/start",
            0L,
            (response?.code ?: -1).toString(),
            hashMapOf("platform" to platformId)
        )

        // A failed request or a non-zero code leaves the live set unchanged and notifies no
        // listener.
        if (response?.code == 0) {
            service._livePlatformSet.update { it + platformId }
            service._onPlatformConnectChangeListeners.forEach {
                it.onConnected(platformId)
            }
        }

        return response?.code == 0
    }
}
