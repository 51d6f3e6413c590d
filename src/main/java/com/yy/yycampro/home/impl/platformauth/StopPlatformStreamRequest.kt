/*
 * Asks the server to stop streaming to one platform with a GET request that carries the platform
 * id as a header, and runs the network work on the IO dispatcher. The HTTP outcome becomes a
 * Result: a non-success status or a thrown exception is a failure, and otherwise the body is read
 * as BaseHttpResponse<String>. A return-code metric is then always reported. Only a code of 0
 * removes the platform from the service's live platform set and makes the function return true.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.MetricsReportUtils
import unnamed.ServerUrls2
import unnamed.UrlParamUtils

internal suspend fun stopPlatformStreamRequest(platformId: String, service: PlatformAuthService): Boolean {
    val url = ServerUrls2.instance.stopLiveUrl
    val header = mapOf("platform" to platformId)
    // Exceptions are caught inside this block, so network errors come back as a failed Result
    // instead of leaving the function.
    val result = withContext<Result<BaseHttpResponse<String>>>(Dispatchers.IO) {
        // Common parameters are appended before the try, so both error logs can print the same
        // full URL.
        val fullUrl = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
        try {
            val client = HttpParams.httpClient
            val builder = HttpRequestBuilder()
            builder.url.takeFrom(fullUrl)
            for ((key, value) in header) {
                builder.headers.append(key, value)
            }
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            if (!response.status.isSuccess()) {
                KLog.e("HttpUtils", "get HTTP Error:url=$fullUrl, response=$response")
                // A bad status is not thrown; it becomes a failure that holds only the status, and
                // the body is left unread.
                Result.failure(Throwable("HTTP Error: ${response.status}"))
            } else {
                val body = HttpParams.json.decodeFromString<BaseHttpResponse<String>>(response.bodyAsText())
                Result.success(body)
            }
        } catch (e: Exception) {
            KLog.e("HttpUtils", "get error:url=$fullUrl, e=$e")
            Result.failure(e)
        }
    }

    // A failed Result has no code, so the metric reports -1. For example, a network exception
    // reports "-1", while a server reply with code 0 reports "0".
    val code = result.getOrNull()?.code ?: -1
    MetricsReportUtils.reportReturnCodeWithDefaults(4, "plat/stream/stop", 0L, code.toString(), hashMapOf("platform" to platformId))

    // Only code 0 counts as stopped, and removing an id that is not in the set leaves the set as
    // it was.
    if (result.getOrNull()?.code == 0) {
        service._livePlatformSet.update { it - platformId }
    }
    KLog.i(service.TAG, "stopPlatformStream: platformId=$platformId, result = ${result.getOrNull()}")
    // This repeats the test above, so the return value always matches whether the set was changed.
    return result.getOrNull()?.code == 0
}
