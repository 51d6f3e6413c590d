/*
 * Sends a POST to the given URL with the common parameters appended, an optional string body and
 * optional headers, and returns the response text as it is. A non-success status or a thrown
 * exception comes back as a failed Result instead of being thrown. No dispatcher is chosen here,
 * so the caller's coroutine context decides where the request runs.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.UrlParamUtils

internal suspend fun unbindPlatformRequest(url: String, params: String?, header: Map<String, String>?): Result<String> {
    val fullUrl = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
    return try {
        val client = HttpParams.httpClient
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url.takeFrom(fullUrl)
        // When params is null, no body is set.
        if (params != null) {
            builder.setBody(params)
        }
        if (header != null) {
            for ((key, value) in header) {
                builder.headers.append(key, value)
            }
        }
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        // On a bad status the body is never read, and the failure carries only the status.
        if (!response.status.isSuccess()) {
            KLog.e("HttpUtils", "post HTTP Error:url=$fullUrl, response=$response")
            Result.failure(Throwable("HTTP Error: ${response.status}"))
        } else {
            // The success value is the raw body text, and nothing here parses it.
            Result.success(response.bodyAsText())
        }
    } catch (e: Exception) {
        KLog.i("HttpUtils", "post error:url=$fullUrl, e=$e")
        Result.failure(e)
    }
}
