/*
 * Holds one on/off flag read from JSON; it stays false when the key is absent.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class RtmpOpenConfig(
    @SerializedName("isOpen") val isOpen: Boolean = false
)
