/*
 * Fetches a platform's stream key and RTMP address from the server, reports the call's return code
 * as a metric, and caches the result on the service per platform and logged-in user. The request
 * runs on the IO dispatcher, and any failure yields null, reported with code -1.
 */
package com.yy.yycampro.home.impl.platformauth

import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformStreamInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.MetricsReportUtils
import unnamed.ServerUrls2
import unnamed.ServiceAccessor

object RequestPlatformStreamInfo {
    suspend operator fun invoke(service: PlatformAuthService, platformId: String): PlatformStreamInfo? {
        val url = ServerUrls2.instance.streamInfoUrl
        // The platform id is sent as a request header
        val params = mapOf("platform" to platformId)
        val result = withContext(Dispatchers.IO) {
            fetchPlatformStreamInfo(url, header = params)
        }
        val response = result.getOrNull()
        MetricsReportUtils.reportReturnCodeDefault(
            4,
            "plat/stream/info",
            0L,
            (response?.code ?: -1).toString(),
            hashMapOf("platform" to platformId)
        )

        response?.data?.also {
            // The cache key joins platform id and uid, so "abc" with uid 42 gives "abc_42"; with
            // no login service the uid part becomes "null".
            service.streamInfoForUid[platformId + "_" + ServiceAccessor.getLoginService()?.getUid()] =
                StreamInfo(it.streamKey, it.rtmpUri)
        }

        KLog.i(service.TAG, "requestPlatformStreamInfo: platformId=$platformId, result=${response}")
        return response?.data
    }
}
