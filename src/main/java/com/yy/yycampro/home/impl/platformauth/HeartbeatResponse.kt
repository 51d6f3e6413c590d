/*
 * Sends a heartbeat as a GET request and returns the parsed session info wrapped in a Result. The
 * URL carries the platform parameters, and the caller's headers and query parameters are written
 * into a single RequestBuilder before it is executed once. Error statuses and thrown Exceptions
 * are both logged under the "HttpUtils" tag and turned into Result.failure.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.UrlParamUtils
import io.ktor.http.isSuccess

internal suspend inline fun heartbeatResponse(url : String, header: Map<String, String>?, params: Map<String, String>?): Result<BaseHttpResponse<MultiPushSessionInfo>> {
    // Built outside the try block, so any exception from appending parameters escapes rather than
    // being returned as a failure.
    val actualUrl = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
    try {
        val client = HttpParams.httpClient
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(actualUrl)
        HeartbeatHeaders(header).invoke(builder.headers)
        // Both arguments are the same URL builder.
        ParamApplier(params).invoke(builder.url, builder.url)
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client).execute()

        // Returning here skips reading the body for any unsuccessful status.
        if (!response.status.isSuccess()) {
            KLog.e("HttpUtils", "get HTTP Error:url=$actualUrl, response=$response")
            return Result.failure(Throwable("HTTP Error: ${response.status}"))
        }

        val body = HttpParams.json.decodeFromString<BaseHttpResponse<MultiPushSessionInfo>>(response.bodyAsText())
        return Result.success(body)
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=$actualUrl, e=$e")
        return Result.failure(e)
    }
}
