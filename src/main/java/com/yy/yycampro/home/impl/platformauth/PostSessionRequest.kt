/*
 * Sends a POST with an optional string body and caller headers to a URL extended with platform
 * parameters, and returns the decoded MultiPushSessionInfo response inside a Result. A status that
 * isSuccess rejects is logged and turned into a failure carrying that status. Any exception thrown
 * while building, sending or decoding is also returned as a failure, so callers only ever inspect
 * the Result.
 */
package com.yy.yycampro.home.impl.platformauth

import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse

import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom

import kotlin.Result
import kotlin.reflect.typeOf

import tv.athena.klog.api.KLog

import unnamed.HttpMethod
import unnamed.HttpParams
import unnamed.RequestBuilder
import unnamed.TypeInfo
import unnamed.UrlParamUtils
import unnamed.isSuccess

suspend inline fun postSessionRequest(url: String, params: String?, header: Map<String, String>?): Result<BaseHttpResponse<MultiPushSessionInfo>> {
    // Platform parameters are appended before the try block, so both log messages can report the
    // final URL.
    var resultUrl = unnamed.UrlParamUtils.appendUrlParams(url, unnamed.HttpParams.buildPlatformParams())
    try {
        val client = unnamed.HttpParams.getHttpClient()
        val r = RequestBuilder().apply {
            method = unnamed.HttpMethod.Post
            this.url.takeFrom(resultUrl)
            // With null params no body is set; otherwise the string becomes the body and is tagged
            // with String type info.
            params?.let {
                body = it
                bodyType = unnamed.TypeInfo(String::class, typeOf<String>())
            }
            // Inside apply, headers is the builder's own header collection, so caller entries are
            // added straight to this request.
            PostSessionHeaders(header).invoke(headers)
            method = unnamed.HttpMethod.Post
        }
        HttpStatement(r, client).execute().run {
            if (!status.isSuccess()) {
                tv.athena.klog.api.KLog.e(
                    "HttpUtils",
                    "post HTTP Error:url=${resultUrl}, response=$this"
                )
                return Result.failure(Throwable("HTTP Error: ${status}"))
            } else {
                // The body is read as BaseHttpResponse<MultiPushSessionInfo>; if bodyNullable
                // returns null, the non-null cast throws, and the catch below returns that as a
                // failure.
                return Result.success(call.bodyNullable( unnamed.TypeInfo(BaseHttpResponse::class, typeOf<BaseHttpResponse<MultiPushSessionInfo>>()) ) as BaseHttpResponse<MultiPushSessionInfo>)
            }
        }
    } catch (e: Exception) {
        // The caught exception is returned as a failure rather than rethrown.
        KLog.i("HttpUtils", "post error:url=${resultUrl}, e=${e}")
        return Result.failure(e)
    }
}
