/*
 * Fetches one page of official materials of a type (and category, when given) in the current
 * language. A failed request or a non-zero reply code gives null.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import com.yy.yycampro.baselib.utils.LanguageUtil
import tv.athena.klog.api.KLog
import unnamed.ServerUrls2

object OfficialMaterialRepository {

    /** One fetched page and the number of items the server has in all. */
    class MaterialPage(val data: List<OfficialMaterialItem>, val total: Long)

    suspend fun queryMaterialList(type: Int, categoryId: Long?, pageNum: Int, pageSize: Int): MaterialPage? {
        val params = hashMapOf(
            "type" to type.toString(),
            "pageNum" to pageNum.toString(),
            "pageSize" to pageSize.toString(),
            "language" to LanguageUtil.getLanguageCode(),
        )
        categoryId?.let { params["categoryId"] = it.toString() }
        val response = requestPageData(ServerUrls2.instance.materialPageUrl, null, params).getOrNull()
        val page = response?.data
        if (response?.code != 0 || page == null) {
            KLog.e("OfficialMaterialRepository", "queryMaterialList failed: code=${response?.code}, msg=${response?.message}")
            return null
        }
        return MaterialPage(page.list, page.total)
    }
}
