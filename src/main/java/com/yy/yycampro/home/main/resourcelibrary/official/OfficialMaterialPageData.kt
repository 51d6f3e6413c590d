/*
 * Holds one decoded page of official material items.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to page 1, size 20, total 0 and an empty list.
 */
@Serializable
data class OfficialMaterialPageData(
    val pageNum: Int = 1,
    val pageSize: Int = 20,
    val total: Long = 0L,
    val list: List<OfficialMaterialItem> = emptyList()
)
