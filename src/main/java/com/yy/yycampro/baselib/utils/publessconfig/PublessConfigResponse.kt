/*
 * Top-level reply wrapping a result code, bssCode, bssVersion and an optional PublessConfigs
 * payload.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

/**
 * result, bssCode and bssVersion have no defaults, so kotlinx decoding fails if they are missing,
 * while configs may be absent.
 */
@Serializable
data class PublessConfigResponse(
    val result: Int,
    val bssCode: String,
    val bssVersion: Int,
    val configs: PublessConfigs? = null
)
