/*
 * Fetches the material categories for one category type in the current language and publishes
 * them, sorted by descending sort value, into the view model's mutableItems. The request runs on
 * the IO dispatcher and yields a Result; a non-success status or a caught exception becomes a
 * failure, which getOrNull turns into null. Every failure path ends in a log line and leaves
 * mutableItems unchanged.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.appinfo.UrlConstants
import com.yy.yycampro.baselib.utils.ext.ObjectExt
import com.yy.yycampro.baselib.utils.http.HttpUtils
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialCategoryResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

internal suspend fun OfficialMaterialViewModel.fetchCategories(categoryType: Int) {
    try {
        val lang = LanguageUtil.getLanguageCode()
        // These pairs are added as URL query parameters after the common query that is appended to
        // the base URL inside the IO block.
        val param = mapOf(
            "type" to categoryType.toString(),
            "language" to lang
        )

        val categoryUrl = UrlConstants.instance.materialCategoryUrl
        val result: Result<MaterialCategoryResponse> = withContext(Dispatchers.IO) {
            val requestUrl = ObjectExt.appendQuery(categoryUrl, HttpUtils.commonQuery())
            try {
                val httpResponse = HttpUtils.client().get(requestUrl) {
                    url {
                        param.forEach { (key, value) -> parameters.append(key, value) }
                    }
                }
                // On a non-2xx status the body is not decoded; the failure carries only the status
                // text.
                if (!httpResponse.status.isSuccess()) {
                    KLog.e("HttpUtils", "get HTTP Error:url=$requestUrl, response=$httpResponse")
                    Result.failure(Throwable("HTTP Error: ${httpResponse.status}"))
                } else {
                    Result.success(httpResponse.body<MaterialCategoryResponse>())
                }
            } catch (e: Exception) {
                KLog.e("HttpUtils", "get error:url=$requestUrl, e=$e")
                Result.failure(e)
            }
        }
        val response = result.getOrNull()

        KLog.i(logTag, "queryCategory: params=$param, code=${response?.code}, size=${response?.data?.size}")

        val children = response?.data
        // Only code 0 with non-null data updates the list; for example, items with sort 1, 5 and 3
        // are stored in the order 5, 3, 1.
        if (response?.code == 0 && children != null) {
            mutableItems.value = children.sortedByDescending { it.sort }
        } else {
            KLog.e(logTag, "queryCategory failed: ${response?.message}")
        }
    } catch (e: Exception) {
        KLog.e(logTag, "queryCategory error", e)
    }
}
