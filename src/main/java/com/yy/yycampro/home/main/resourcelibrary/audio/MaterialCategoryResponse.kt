/*
 * Serializable reply with a status code, a message and categories; `data` defaults to null when
 * absent.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import kotlinx.serialization.Serializable

@Serializable
data class MaterialCategoryResponse(
    val code: Int,
    val message: String,
    val data: List<MaterialCategoryItem>? = null,
)
