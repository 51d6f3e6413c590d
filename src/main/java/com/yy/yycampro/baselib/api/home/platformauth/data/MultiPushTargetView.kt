/*
 * Holds one push target's serializable state and maps its raw status string to a typed status on
 * every read.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, kotlinx decoding accepts missing keys; targetStatus has no
 * backing field, so it is never serialized.
 */
@Serializable
data class MultiPushTargetView(
    val targetId: String = "",
    val targetType: String = "",
    val platform: String = "",
    val name: String = "",
    val protocol: String = "",
    val pushStatus: String = "",
    val mediaTargetId: String? = null,
    val retries: Int = 0,
    val willRetry: Boolean = false,
    val errorCode: String? = null,
    val errorDetail: String? = null,
) {
    // Falls back to UNKNOWN when pushStatus matches no known status value.
    val targetStatus: MultiPushTargetStatus
        get() = MultiPushTargetStatus.entries.firstOrNull { it.value == pushStatus }
            ?: MultiPushTargetStatus.UNKNOWN
}
