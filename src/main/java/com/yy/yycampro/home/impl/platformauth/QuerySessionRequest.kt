/*
 * Sends a GET with caller headers and query parameters to a URL extended with platform parameters,
 * and returns the decoded MultiPushSessionInfo response inside a Result. A status that isSuccess
 * rejects is logged together with the whole response and becomes a failure carrying that status.
 * Any exception is logged and returned as a failure, never rethrown.
 */
package com.yy.yycampro.home.impl.platformauth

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

suspend inline fun querySessionRequest(url: String, header: Map<String, String>?, params: Map<String, String>): Result<BaseHttpResponse<MultiPushSessionInfo>> {
    var resultUrl = unnamed.UrlParamUtils.appendUrlParams(url, unnamed.HttpParams.buildPlatformParams())
    try {
        val client = unnamed.HttpParams.getHttpClient()
        val r = HttpRequestBuilder().apply {
            // takeFrom runs first because it replaces the URL builder's contents, which would wipe
            // out any parameters added before it.
            this.url.takeFrom(resultUrl)
            QuerySessionHeaders(header).invoke(headers)
            // ParamApplier gets the params map and this.url as both of its arguments, after
            // the base URL is in place.
            ParamApplier(params).invoke(this.url, this.url)
            method = HttpMethod.Get
        }
        HttpStatement(r, client).execute().run {
            if (!status.isSuccess()) {
                tv.athena.klog.api.KLog.e(
                    "HttpUtils",
                    "get HTTP Error:url=${resultUrl}, response=$this"
                )
                return Result.failure(Throwable("HTTP Error: ${status}"))
            } else {
                // A body that does not decode throws, and the catch below returns that as a failure.
                return Result.success(unnamed.HttpParams.json.decodeFromString<BaseHttpResponse<MultiPushSessionInfo>>(bodyAsText()))
            }
        }
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=${resultUrl}, e=${e}")
        return Result.failure(e)
    }
}
