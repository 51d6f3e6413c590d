/*
 * The remote audio-material requests of the resource library: one page of audio materials of a
 * category (getAudioListSync, which also keeps that page's paging info for audioPageInfo) and the
 * audio categories. They are built like the official material requests: a GET of the material
 * page or category url with the common query, type AUDIO and the current language. A failed
 * request or a non-zero reply code gives null.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.appinfo.UrlConstants
import com.yy.yycampro.baselib.utils.ext.ObjectExt
import com.yy.yycampro.baselib.utils.http.HttpUtils
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.PageInfo
import unnamed.ServerUrls2

private const val TAG = "AudioMaterialRequests"

/** Paging info of the last audio page fetched by getAudioListSync. */
@Volatile
private var lastAudioPageInfo: PageInfo? = null

val IResourceLibraryService.audioPageInfo: PageInfo?
    get() = lastAudioPageInfo

suspend fun IResourceLibraryService.getAudioListSync(categoryId: Long?, pageNum: Int, pageSize: Int): List<MaterialDataItem>? {
    val params = hashMapOf(
        "type" to ResourceLibraryCategory.AUDIO.value.toString(),
        "pageNum" to pageNum.toString(),
        "pageSize" to pageSize.toString(),
        "language" to LanguageUtil.getLanguageCode(),
    )
    categoryId?.let { params["categoryId"] = it.toString() }
    val response = getMaterialJson<MaterialPageResponse>(ServerUrls2.instance.materialPageUrl, params)
    val page = response?.data
    if (response?.code != 0 || page == null) {
        KLog.e(TAG, "getAudioListSync failed: code=${response?.code}, msg=${response?.message}")
        return null
    }
    lastAudioPageInfo = PageInfo(page.total, page.pageNum, page.pageSize)
    return page.list
}

/** The audio categories, or null when the request fails. */
internal suspend fun queryAudioCategories(): List<MaterialCategoryItem>? {
    val params = hashMapOf(
        "type" to ResourceLibraryCategory.AUDIO.value.toString(),
        "language" to LanguageUtil.getLanguageCode(),
    )
    val response = getMaterialJson<MaterialCategoryResponse>(UrlConstants.instance.materialCategoryUrl, params)
    if (response == null || response.code != 0) {
        KLog.e(TAG, "queryAudioCategories failed: code=${response?.code}, msg=${response?.message}")
        return null
    }
    return response.data
}

private suspend inline fun <reified T> getMaterialJson(url: String, params: Map<String, String>): T? =
    withContext(Dispatchers.IO) {
        val requestUrl = ObjectExt.appendQuery(url, HttpUtils.commonQuery())
        try {
            val response = HttpUtils.client().get(requestUrl) {
                this.url { params.forEach { (key, value) -> parameters.append(key, value) } }
            }
            if (!response.status.isSuccess()) {
                KLog.e(TAG, "get HTTP Error:url=$requestUrl, response=$response")
                null
            } else {
                response.body<T>()
            }
        } catch (e: Exception) {
            KLog.e(TAG, "get error:url=$requestUrl, e=$e")
            null
        }
    }
