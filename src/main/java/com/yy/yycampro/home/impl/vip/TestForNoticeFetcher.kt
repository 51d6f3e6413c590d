/*
 * Sends a GET request on the IO dispatcher and only logs the outcome. Platform parameters are
 * appended to the url first, then each params entry is added as a query parameter and each headers
 * entry as a header. A successful status yields the body as text, while a failing status or an
 * exception is logged and becomes a failure.
 */
package com.yy.yycampro.home.impl.vip

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.HttpParams
import unnamed.HttpStatusUtils
import unnamed.LogUtil
import unnamed.UrlParamUtils

class TestForNoticeFetcher (private val httpUrl : String,
                            private val params : HashMap<String, String>,
                            private val headers : HashMap<String, String>){

    suspend operator fun invoke() {
        val ret : Result<String> = withContext(Dispatchers.IO) {
            // Append the common platform parameters to the request url
            val finalUrl = UrlParamUtils.appendUrlParams(httpUrl, HttpParams.buildPlatformParams())
            try {
                val response = HttpParams.getHttpClient().get(finalUrl) {
                    headers { this@TestForNoticeFetcher.headers.forEach { it1 ->
                        this[it1.key] = it1.value
                    } }
                    url {
                        // Parameters are appended rather than set, so they add to whatever query
                        // the platform parameters already put on the url.
                        parameters.apply { params.keys.forEach {
                            val value = params[it]
                            this.append(it, value!!)
                        } }
                    }
                }
                if (HttpStatusUtils.isSuccess(response.status)) {
                    Result.success(response.body())
                } else {
                    KLog.e("HttpUtils", "get HTTP Error:url=$finalUrl, response=$response")
                    Result.failure(Throwable("HTTP Error: ${response.status}"))
                }
            } catch (e: Exception) {
                KLog.e("HttpUtils", "get error:url=${finalUrl}, e=$e")
                Result.failure(e)
            }
        }

        // getOrNull gives null on failure, so an error shows here as null after the earlier error
        // log.
        LogUtil.info("testForNotice ", ret.getOrNull(), "VipServiceImpl")
    }
}
