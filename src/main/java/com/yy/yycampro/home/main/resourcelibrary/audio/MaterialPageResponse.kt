/*
 * Serializable envelope with a result code, message and optional material page, null when absent.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import kotlinx.serialization.Serializable

@Serializable
internal data class MaterialPageResponse(
        val code: Int,
        val message: String,
        val data: MaterialPageData? = null
)
