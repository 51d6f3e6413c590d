/*
 * Deserialized page reply; absent fields default to code -1, an empty message and null data.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.serialization.Serializable

@Serializable
data class OfficialMaterialPageResponse(
    val code: Int = -1,
    val message: String = "",
    val data: OfficialMaterialPageData? = null
)
