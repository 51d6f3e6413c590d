/*
 * Holds one material's name, media URLs and duration for a single language, serializable with
 * kotlinx.serialization.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input without it: strings become empty and
 * duration zero.
 */
@Serializable
data class MaterialLanguageContent(
    val langCode: String = "",
    val materialName: String = "",
    val fileUrl: String = "",
    val thumbnailUrl: String = "",
    val coverUrl: String = "",
    val durationSeconds: Int = 0
)
