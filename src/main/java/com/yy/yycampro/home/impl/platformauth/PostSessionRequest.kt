/*
 * Sends a POST with an optional string body and caller headers to a URL extended with platform
 * parameters, and returns the decoded MultiPushSessionInfo response inside a Result. A status that
 * isSuccess rejects is logged and turned into a failure carrying that status. Any exception thrown
 * while building, sending or decoding is also returned as a failure, so callers only ever inspect
 * the Result.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse

import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom

import kotlin.Result

import tv.athena.klog.api.KLog

import unnamed.HttpParams
import unnamed.UrlParamUtils
import io.ktor.http.isSuccess

suspend inline fun postSessionRequest(url: String, params: String?, header: Map<String, String>?): Result<BaseHttpResponse<MultiPushSessionInfo>> {
    // Platform parameters are appended before the try block, so both log messages can report the
    // final URL.
    var resultUrl = unnamed.UrlParamUtils.appendUrlParams(url, unnamed.HttpParams.buildPlatformParams())
    try {
        val client = unnamed.HttpParams.getHttpClient()
        val r = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            this.url.takeFrom(resultUrl)
            // With null params no body is set; otherwise the string becomes the body.
            params?.let { setBody(it) }
            // Inside apply, headers is the builder's own header collection, so caller entries are
            // added straight to this request.
            PostSessionHeaders(header).invoke(headers)
            method = HttpMethod.Post
        }
        HttpStatement(r, client).execute().run {
            if (!status.isSuccess()) {
                tv.athena.klog.api.KLog.e(
                    "HttpUtils",
                    "post HTTP Error:url=${resultUrl}, response=$this"
                )
                return Result.failure(Throwable("HTTP Error: ${status}"))
            } else {
                // The body is read as BaseHttpResponse<MultiPushSessionInfo>; one that does not
                // decode throws, and the catch below returns that as a failure.
                return Result.success(unnamed.HttpParams.json.decodeFromString<BaseHttpResponse<MultiPushSessionInfo>>(bodyAsText()))
            }
        }
    } catch (e: Exception) {
        // The caught exception is returned as a failure rather than rethrown.
        KLog.i("HttpUtils", "post error:url=${resultUrl}, e=${e}")
        return Result.failure(e)
    }
}
