/*
 * Performs a GET request for streaming member info and reports the outcome as a Result rather than
 * throwing. Platform parameters are appended to the URL, then the caller's headers and query
 * parameters are applied to one RequestBuilder before execution. A non-success status or an
 * Exception is logged with the URL and returned as a failure; otherwise the body is read as
 * BaseHttpResponse<MultiPushMemberInfo>.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushMemberInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.UrlParamUtils
import io.ktor.http.isSuccess

internal suspend inline fun queryStreamingMemberResponse(url : String, header: Map<String, String>?, params: Map<String, String>?): Result<BaseHttpResponse<MultiPushMemberInfo>> {
    // Computed before the try block, so both error logs can print it, but an exception thrown here
    // propagates to the caller instead of becoming a failure.
    val actualUrl = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
    try {
        val client = HttpParams.httpClient
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(actualUrl)
        QueryStreamingMemberHeaders(header).invoke(builder.headers)
        // The same URL builder is passed as both arguments.
        ParamApplier(params).invoke(builder.url, builder.url)
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client).execute()

        // For a status such as 404 or 500, the body is never read and the failure carries the
        // status text.
        if (!response.status.isSuccess()) {
            KLog.e("HttpUtils", "get HTTP Error:url=$actualUrl, response=$response")
            return Result.failure(Throwable("HTTP Error: ${response.status}"))
        }

        val body = HttpParams.json.decodeFromString<BaseHttpResponse<MultiPushMemberInfo>>(response.bodyAsText())
        return Result.success(body)
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=$actualUrl, e=$e")
        return Result.failure(e)
    }
}
