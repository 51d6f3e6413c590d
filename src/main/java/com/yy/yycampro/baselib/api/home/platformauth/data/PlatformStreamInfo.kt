/*
 * Serializable stream key and RTMP URI; absent fields decode as empty strings.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

import kotlinx.serialization.Serializable

@Serializable
data class PlatformStreamInfo(
    val streamKey: String? = "",
    val rtmpUri: String? = "",
)
