/*
 * Sends a GET for one page of official material data and returns either the decoded response or
 * the error as a Result. Null header or param maps add nothing, and exceptions from the request or
 * from body decoding are caught and returned as failures.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import com.yy.yycampro.baselib.utils.ext.ObjectExt
import com.yy.yycampro.baselib.utils.http.HttpUtils
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

/**
 * 请求分页数据
 */
internal suspend fun requestPageData(url: String,
    header: MutableMap<String, String>?,
    param: HashMap<String, String>?): Result<OfficialMaterialPageResponse> = withContext(Dispatchers.IO) {
    // The common query is appended first, and the caller's params are added in the url block, so
    // the request carries both sets.
    val requestUrl = ObjectExt.appendQuery(url, HttpUtils.commonQuery())
    try {
        val response = HttpUtils.client().get(requestUrl) {
            headers {
                header?.forEach { (key, value) -> append(key, value) }
            }
            this.url {
                param?.forEach { (key, value) -> parameters.append(key, value) }
            }
        }
        // A non-success status returns a failure carrying the status without reading the body.
        if (!response.status.isSuccess()) {
            KLog.e("HttpUtils", "get HTTP Error:url=$requestUrl, response=$response")
            Result.failure(Throwable("HTTP Error: ${response.status}"))
        } else {
            Result.success(response.body<OfficialMaterialPageResponse>())
        }
    } catch (e: Exception) {
        KLog.e("HttpUtils", "get error:url=$requestUrl, e=$e")
        Result.failure(e)
    }
}
