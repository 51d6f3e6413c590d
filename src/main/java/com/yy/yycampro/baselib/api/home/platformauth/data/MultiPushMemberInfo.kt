/*
 * Serializable multi-push membership status; every field has a default, so input lacking a key
 * decodes with that default.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

import kotlinx.serialization.Serializable

@Serializable
data class MultiPushMemberInfo(
    val streamingMember: Boolean = false,
    val expireTime: Long = 0L,
    val canUpgrade: Boolean = false,
    val message: String = "",
)
