/*
 * Performs a GET for a single platform stream info record and wraps the outcome in a Result.
 * Platform parameters are appended to the URL before the request is built. The builder then takes
 * that URL, optional headers through HeaderApplier and optional query entries through
 * ParamApplier, and is sent on the shared client. The body is deserialised into the typed response
 * only on a success status, so error bodies are never parsed. Other statuses and caught exceptions
 * become failures, logged under the same tag that fetchPlatformAuthInfoList uses.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformStreamInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.HttpStatusUtils
import unnamed.UrlParamUtils

/**
 * 携带平台参数（见 [HttpParams.buildPlatformParams]）的 GET 请求。
 *
 * @param header 可选；null 不添加额外请求头
 * @param param 可选；null 不添加额外 query
 */
suspend fun fetchPlatformStreamInfo(
    url: String,
    header: Map<String, String>? = null,
    param: Map<String, String>? = null,
): Result<BaseHttpResponse<PlatformStreamInfo>> {
    val baseUrl = url
    val platformParams = HttpParams.buildPlatformParams()
    // Computed outside the try, so an exception here is thrown to the caller rather than returned
    // as a failure.
    val fullUrl = UrlParamUtils.appendUrlParams(baseUrl, platformParams)
    return try {
        val client = HttpParams.getHttpClient()
        val builder = HttpRequestBuilder()
        val urlBuilder: URLBuilder = builder.url
        urlBuilder.takeFrom(fullUrl)
        HeaderApplier(header).invoke(builder.headers)
        ParamApplier(param).invoke(urlBuilder, urlBuilder)
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client).execute()

        if (HttpStatusUtils.isSuccess(response.status)) {
            val baseResponse = HttpParams.json.decodeFromString<BaseHttpResponse<PlatformStreamInfo>>(response.bodyAsText())
            Result.success(baseResponse)
        } else {
            KLog.e("HttpUtils", "get HTTP Error:url=$fullUrl, response=$response")
            // The Result holds only the status text; the whole response and the URL go to the log
            // instead.
            Result.failure(Throwable("HTTP Error: ${response.status}"))
        }
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=$fullUrl, e=$e")
        Result.failure(e)
    }
}
