/*
 * Holds one material record as a kotlinx-serializable value, keyed by id, with widget, name, URL,
 * skin and type fields.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoded input lacking any other field gets an empty string, zero or
 * null overlayInfo.
 */
@Serializable
data class MaterialsData(
    val id: Long,
    val widgetId: Int = 0,
    val name: String = "",
    val type: String = "",
    val indexUrl: String = "",
    val configUrl: String = "",
    val resSkinId: String = "",
    val overlayInfo: String? = null,
    val resourceShortType: Int = 0,
    val subResourceShortType: Int = 0,
)
