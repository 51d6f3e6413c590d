/*
 * Holds a serializable name and URL pair; both fields are required.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

@Serializable
data class AdditionLink(
    val name: String,
    val url: String
)
