/*
 * Posts a JSON body to a given url with optional extra headers and wraps the outcome in a Result.
 * invoke appends platform parameters to the url, sends the request on the shared client from
 * HttpParams, and returns the response body as text only when the status check passes. Any other
 * status or any thrown exception becomes a failure, so callers get no exception from it.
 */
package com.yy.yycampro.home.impl.vip

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.HttpStatusUtils
import unnamed.UrlParamUtils

internal class QueryVipInfoRequest(
    private val url :String,
    private val params : JSONObject,
    private val header : Map<String, String>?
) {

    suspend operator fun invoke() : Result<String> {
        // Append the common platform parameters to the request url
        val finalUrl = UrlParamUtils.appendUrlParams(url, HttpParams.buildPlatformParams())
        return try {
            val response = HttpParams.getHttpClient().post(finalUrl) {
                this.headers {
                    // A null header map leaves the header block empty.
                    header?.forEach { (key, value) ->
                        this[key] = value
                    }
                }
                setBody(params.toString())
            }
            if (HttpStatusUtils.isSuccess(response.status)) {
                Result.success(response.body())
            } else {
                KLog.e("HttpUtils", "post HTTP Error:url=$finalUrl, response=$response")
                Result.failure(Throwable("HTTP Error: ${response.status}"))
            }
        } catch (e : Exception) {
            KLog.i("HttpUtils", "post error:url=$finalUrl, e=$e")
            Result.failure(e)
        }
    }
}
