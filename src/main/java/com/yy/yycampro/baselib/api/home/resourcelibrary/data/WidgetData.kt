/*
 * Holds one widget entry from the resource library as a kotlinx.serialization model, carrying its
 * identity, display info, page and setting URLs, and material list.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits any key still decodes, with displayMode
 * falling back to 1 and materials to an empty list.
 */
@Serializable
data class WidgetData(
    /**
     * 小部件id
     */
    val id: Long = 0L,

    /**
     * 小部件icon
     */
    val icon: String = "",

    /**
     * 小部件名称
     */
    val name: String = "",

    /**
     * 小部件类型
     */
    val type: String = "",

    /**
     * 小部件设置url
     */
    val settingUrl: String = "",

    /**
     * 小部件url
     */
    val pageUrl: String = "",

    /**
     * 小部件展示方式
     */
    val displayMode: Int = 1,

    /**
     * 小部件url
     */
    val urlMap: String? = null,

    /**
     * 小部件素材
     */
    val materials: List<MaterialsData>? = emptyList()
)
