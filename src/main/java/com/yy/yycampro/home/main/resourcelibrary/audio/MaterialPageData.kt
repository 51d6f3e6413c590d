/*
 * Holds one page of material items with paging counters; absent fields take their defaults.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import kotlinx.serialization.Serializable

@Serializable
internal data class MaterialPageData(
        val list: List<MaterialDataItem> = emptyList<MaterialDataItem>(),
        val total: Int = 0,
        val pageNum: Int = 1,
        val pageSize: Int = 10
)
