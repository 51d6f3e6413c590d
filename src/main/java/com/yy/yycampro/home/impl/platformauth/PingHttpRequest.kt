/*
 * Performs one GET against a ping url and decodes the body as a BaseHttpResponse holding a list of
 * ping responses. Platform params are appended to the url first. Caller headers then go onto the
 * builder, and caller params go onto the url builder. Every failure, whether a non-success status
 * or a thrown exception, is logged and returned as a failed Result, so callers only ever receive a
 * Result.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformStreamPingResponse
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.UrlParamUtils
import io.ktor.http.isSuccess

internal class PingHttpRequest(
  private val url: String,
  private val header: Map<String, String>?,
  private val params: Map<String, String>?,
) {
  suspend fun execute(): Result<BaseHttpResponse<List<PlatformStreamPingResponse>>> {
    val url = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
    try {
      val client: HttpClient = HttpParams.getHttpClient()

      val builder = HttpRequestBuilder()
      val urlBuilder = builder.url
      urlBuilder.takeFrom(url)
      HeaderMapApplier(header).invoke(builder.headers)
      // These are appended as encoded parameters, so values such as a comma-joined list are placed
      // in the query as given.
      params?.forEach { (key, value) -> urlBuilder.encodedParameters.append(key, value) }
      builder.method = HttpMethod.Get
      val response = HttpStatement(builder, client).execute()

      if (!response.status.isSuccess()) {
        KLog.e("HttpUtils", "get HTTP Error:url=$url, response=$response")
        return Result.failure(Throwable("HTTP Error: ${response.status}"))
      }

      val responseBody =
        HttpParams.json.decodeFromString<BaseHttpResponse<List<PlatformStreamPingResponse>>>(response.bodyAsText())
      return Result.success(responseBody)
    } catch (e: Exception) {
      KLog.e("HttpUtils", "get error:url=$url, e=$e")
      return Result.failure(e)
    }
  }
}
