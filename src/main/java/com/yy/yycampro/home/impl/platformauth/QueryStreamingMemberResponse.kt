/*
 * Performs a GET request for streaming member info and reports the outcome as a Result rather than
 * throwing. Platform parameters are appended to the URL, then the caller's headers and query
 * parameters are applied to one RequestBuilder before execution. A non-success status or an
 * Exception is logged with the URL and returned as a failure; otherwise the body is read as
 * BaseHttpResponse<MultiPushMemberInfo>.
 */
package com.yy.yycampro.home.impl.platformauth

import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushMemberInfo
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

internal suspend inline fun queryStreamingMemberResponse(url : String, header: Map<String, String>?, params: Map<String, String>?): Result<BaseHttpResponse<MultiPushMemberInfo>> {
    // Computed before the try block, so both error logs can print it, but an exception thrown here
    // propagates to the caller instead of becoming a failure.
    val actualUrl = url.appendUrlParams(HttpParams.buildPlatformParams())
    try {
        val client = HttpParams.httpClient
        val builder = RequestBuilder()
        builder.url.takeFrom(actualUrl)
        QueryStreamingMemberHeaders(header).invoke(builder.headers)
        // The same URL builder is passed as both arguments.
        ParamApplier(params).invoke(builder.url, builder.url)
        builder.method = RequestMethod.GET
        val response = HttpStatement(builder, client).execute()

        // For a status such as 404 or 500, the body is never read and the failure carries the
        // status text.
        if (!response.status.isSuccess()) {
            KLog.e("HttpUtils", "get HTTP Error:url=$actualUrl, response=$response")
            return Result.failure(Throwable("HTTP Error: ${response.status}"))
        }

        // Type information falls back to the raw class when the generic type cannot be resolved
        val type: KType? = try {
            typeOf<BaseHttpResponse<MultiPushMemberInfo>>()
        } catch (e: Throwable) {
            null
        }
        val body = response.call.bodyNullable(TypeInfo(BaseHttpResponse::class, type))
        return Result.success(body as BaseHttpResponse<MultiPushMemberInfo>)
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=$actualUrl, e=$e")
        return Result.failure(e)
    }
}
