/*
 * Serializable pair of an integer type and a long id.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

import kotlinx.serialization.Serializable

@Serializable
data class SimpleItem(val type: Int, val id: Long)
