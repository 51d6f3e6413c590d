/*
 * Performs a GET for a list of platform auth entries and wraps the outcome in a Result. Platform
 * parameters are appended to the URL first. A request builder then takes that URL, the optional
 * extra headers through ExtraHeaderApplier and the optional extra query through ExtraParamApplier,
 * and is sent on the shared client. The body is deserialised into the typed response only on a
 * success status. Other statuses and thrown exceptions become failures, each logged with the full
 * URL.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.HttpStatusUtils
import unnamed.UrlParamUtils

/**
 * GET 请求：url 附加平台参数，请求头与 query 可选。与 [fetchPlatformStreamInfo] 一致。
 *
 * @param extraHeader 可选；null 不添加
 * @param extraParam 可选顶级 query；null 不添加
 */
suspend fun fetchPlatformAuthInfoList(
    url: String,
    extraHeader: Map<String, String>? = null,
    extraParam: Map<String, String>? = null,
): Result<BaseHttpResponse<List<PlatformAuthInfo>>> {
    val baseUrl = url
    val platformParams = HttpParams.buildPlatformParams()
    // Built outside the try, so a throw here reaches the caller instead of becoming a failure
    // Result.
    val fullUrl = UrlParamUtils.appendUrlParams(baseUrl, platformParams)
    return try {
        val client = HttpParams.getHttpClient()
        val builder = HttpRequestBuilder()
        val urlBuilder: URLBuilder = builder.url
        urlBuilder.takeFrom(fullUrl)
        ExtraHeaderApplier(extraHeader).invoke(builder.headers)
        ExtraParamApplier(extraParam).invoke(urlBuilder, urlBuilder)
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, client).execute()

        if (HttpStatusUtils.isSuccess(response.status)) {
            val baseResponse = HttpParams.json.decodeFromString<BaseHttpResponse<List<PlatformAuthInfo>>>(response.bodyAsText())
            Result.success(baseResponse)
        } else {
            KLog.e("HttpUtils", "get HTTP Error:url=$fullUrl, response=$response")
            Result.failure(Throwable("HTTP Error: ${response.status}"))
        }
    } catch (e: Exception) {
        // Catches Exception only, so failures in sending or deserialising, including a failed cast
        // to BaseHttpResponse, become a failure Result, while an Error still propagates.
        KLog.e("HttpUtils", "get error:url=$fullUrl, e=$e")
        Result.failure(e)
    }
}
