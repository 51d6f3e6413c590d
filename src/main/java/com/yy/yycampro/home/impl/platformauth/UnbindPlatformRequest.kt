/*
 * Sends a POST to the given URL with the common parameters appended, an optional string body and
 * optional headers, and returns the response text as it is. A non-success status or a thrown
 * exception comes back as a failed Result instead of being thrown. No dispatcher is chosen here,
 * so the caller's coroutine context decides where the request runs.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import kotlin.reflect.typeOf
import tv.athena.klog.api.KLog
import unnamed.BodyTypeInfo
import unnamed.HttpMethods
import unnamed.HttpUtils
import unnamed.RequestBuilder
import unnamed.StatusCodeUtils
import unnamed.UrlParamUtils

internal suspend fun unbindPlatformRequest(url: String, params: String?, header: Map<String, String>?): Result<String> {
    val fullUrl = UrlParamUtils.appendParams(url, HttpUtils.commonParams())
    return try {
        val client = HttpUtils.client()
        val builder = RequestBuilder()
        builder.setMethod(HttpMethods.POST)
        builder.url.takeFrom(fullUrl)
        // When params is null, neither a body nor a body type is set.
        if (params != null) {
            builder.body = params
            // If typeOf fails at runtime, null leaves only the class in the type info, the same
            // fallback used when the response is read.
            val bodyType = try {
                typeOf<String>()
            } catch (e: Throwable) {
                null
            }
            builder.setBodyType(BodyTypeInfo(String::class, bodyType))
        }
        if (header != null) {
            for ((key, value) in header) {
                builder.headers.append(key, value)
            }
        }
        builder.setMethod(HttpMethods.POST)
        val response = HttpStatement(builder, client).execute()
        // On a bad status the body is never read, and the failure carries only the status.
        if (!StatusCodeUtils.isSuccess(response.status)) {
            KLog.e("HttpUtils", "post HTTP Error:url=$fullUrl, response=$response")
            Result.failure(Throwable("HTTP Error: ${response.status}"))
        } else {
            val type = try {
                typeOf<String>()
            } catch (e: Throwable) {
                null
            }
            val body = response.call.a(BodyTypeInfo(String::class, type))
            // The success value is the raw body text, and nothing here parses it.
            Result.success(body as String)
        }
    } catch (e: Exception) {
        KLog.i("HttpUtils", "post error:url=$fullUrl, e=$e")
        Result.failure(e)
    }
}
