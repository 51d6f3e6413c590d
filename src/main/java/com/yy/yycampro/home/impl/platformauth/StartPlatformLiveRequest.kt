/*
 * Sends a POST to the given URL after putUrlParams adds the values from
 * HttpUtils.buildPlatformParams, then decodes the body as a BaseHttpResponse with a String
 * payload. Errors never escape: non-2xx statuses and exceptions both come back as a failed Result.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.UrlParamUtils

suspend fun startPlatformLiveRequest(
    url: String,
    params: Map<String, String>?,
    header: Map<String, String>? = null
): Result<BaseHttpResponse<String>> {
    val putUrl = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
    try {
        val response = HttpParams.httpClient.post(putUrl) {
            headers {
                header?.forEach { append(it.key, it.value) }
            }

            // Entries of params become URL query parameters, while entries of header become HTTP
            // headers.
            params?.forEach {
                parameter(it.key, it.value)
            }
        }

        return if(response.status.isSuccess()) {
            val body = HttpParams.json.decodeFromString<BaseHttpResponse<String>>(response.bodyAsText())
            Result.success(body)
        } else {
            KLog.e("HttpUtils","get HTTP Error:url=${putUrl}, response=${response}")
            // Only the status is kept in the failure, and the body is never read.
            Result.failure(Throwable("HTTP Error: ${response.status}"))
        }
    } catch (e: Exception) {
        KLog.e("HttpUtils","get error:url=${putUrl}, e=${e}")
        return Result.failure(e)
    }
}
