/*
 * A category record with an id, a type, a display name and a sort key, decoded through
 * kotlinx.serialization.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import kotlinx.serialization.Serializable

@Serializable
data class MaterialCategoryItem (
    val id: Long,
    val type: Int,
    val categoryName: String, // 分类名称
    val sort: Int // 排序
)
