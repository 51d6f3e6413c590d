/*
 * Holds an optional limit that is null when absent; Gson reads it from the "limit" key.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class CloudTargetConfig(
    @SerializedName("limit")
    val limit: Int? = null
)
