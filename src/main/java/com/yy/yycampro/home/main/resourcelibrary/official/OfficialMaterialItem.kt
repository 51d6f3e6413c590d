/*
 * Models one official material record, with its per-language content kept in a nested list.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when the JSON omits a key.
 */
@Serializable
data class OfficialMaterialItem(
    val id: Long = 0L,
    val type: Int = 0,
    val categoryId: Long = 0L,
    val materialName: String = "",
    val sort: Int = 0,
    val fileUrl: String = "",
    val thumbnailUrl: String = "",
    val duration: String = "",
    val languageContents: List<MaterialLanguageContent> = emptyList()
)
