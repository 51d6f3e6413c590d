/*
 * Sends a heartbeat as a GET request and returns the parsed session info wrapped in a Result. The
 * URL carries the platform parameters, and the caller's headers and query parameters are written
 * into a single RequestBuilder before it is executed once. Error statuses and thrown Exceptions
 * are both logged under the "HttpUtils" tag and turned into Result.failure.
 */
package com.yy.yycampro.home.impl.platformauth

import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.RequestBuilder
import unnamed.RequestMethod
import unnamed.TypeInfo
import unnamed.appendUrlParams
import unnamed.isSuccess

internal suspend inline fun heartbeatResponse(url : String, header: Map<String, String>?, params: Map<String, String>?): Result<BaseHttpResponse<MultiPushSessionInfo>> {
    // Built outside the try block, so any exception from appending parameters escapes rather than
    // being returned as a failure.
    val actualUrl = url.appendUrlParams(HttpParams.buildPlatformParams())
    try {
        val client = HttpParams.httpClient
        val builder = RequestBuilder()
        builder.url.takeFrom(actualUrl)
        HeartbeatHeaders(header).invoke(builder.headers)
        // Both arguments are the same URL builder.
        ParamApplier(params).invoke(builder.url, builder.url)
        builder.method = RequestMethod.GET
        val response = HttpStatement(builder, client).execute()

        // Returning here skips reading the body for any unsuccessful status.
        if (!response.status.isSuccess()) {
            KLog.e("HttpUtils", "get HTTP Error:url=$actualUrl, response=$response")
            return Result.failure(Throwable("HTTP Error: ${response.status}"))
        }

        // Type information falls back to the raw class when the generic type cannot be resolved
        val type: KType? = try {
            typeOf<BaseHttpResponse<MultiPushSessionInfo>>()
        } catch (e: Throwable) {
            null
        }
        // The raw class is always supplied, and the resolved generic type is added when it is
        // available.
        val body = response.call.bodyNullable(TypeInfo(BaseHttpResponse::class, type))
        return Result.success(body as BaseHttpResponse<MultiPushSessionInfo>)
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=$actualUrl, e=$e")
        return Result.failure(e)
    }
}
