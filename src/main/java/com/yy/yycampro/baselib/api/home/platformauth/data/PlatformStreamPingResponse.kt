/*
 * Serializable ping result; absent fields decode as code -1 and empty strings.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

import kotlinx.serialization.Serializable

@Serializable
data class PlatformStreamPingResponse(
    val code: Int? = -1,
    val platform: String? = "",
    val message: String? = "",
)
