/*
 * Holds one multi-target push session as decoded by kotlinx.serialization, with defaults so that
 * absent fields decode to zero, empty or null, and gives two text forms for logging. The
 * sessionStatus property turns the raw status string into an enum each time it is read.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

import kotlinx.serialization.Serializable

/**
 * 推流/会话信息
 * status 为 MultiPushSessionStatus 的 value。
 */
@Serializable
data class MultiPushSessionInfo(
    val sessionId: Long = 0L,
    val requestId: String = "",
    val status: String = "",
    val streamName: String? = null,
    val pushUrlExpireAt: Long? = null,
    val streamUrl: String? = null,
    val streamKey: String? = null,
    val errorCode: String? = null,
    val errorDetail: String? = null,
    val targets: List<MultiPushTargetView> = emptyList(),
) {
    /**
     * It has no backing field, so it is not serialized, and it rescans the entries on every read;
     * an unmatched status falls back to UNKNOWN instead of throwing.
     */
    val sessionStatus: MultiPushSessionStatus
        get() = MultiPushSessionStatus.entries.firstOrNull { it.value == status } ?: MultiPushSessionStatus.UNKNOWN

    /** 日志用：不包含 streamKey 明文，避免泄露推流密钥 */
    fun toSafeString(): String = buildString {
        append("MultiPushSession(")
        append("sessionId=").append(sessionId).append(", status=").append(status)
        append(", streamName=").append(streamName).append(", streamUrl=").append(streamUrl)
        // A null key reports length 0, the same as an empty one.
        append(", streamKeyLen=").append(streamKey?.length ?: 0)
        append(", pushUrlExpireAt=").append(pushUrlExpireAt)
        append(", errorCode=").append(errorCode).append(", errorDetail=").append(errorDetail)
        // Each target is reduced to targetId:pushStatus:willRetry instead of its full toString,
        // and requestId is left out of this form.
        append(", targets=").append(targets.map { "${it.targetId}:${it.pushStatus}:willRetry=${it.willRetry}" })
        append(")")
    }

    /**
     * Prints every constructor field, including streamKey, and each target through its own
     * toString.
     */
    override fun toString(): String = buildString {
        append("MultiPushSessionInfo(")
        append("sessionId=").append(sessionId).append(", requestId=").append(requestId)
        append(", status=").append(status).append(", streamName=").append(streamName)
        append(", pushUrlExpireAt=").append(pushUrlExpireAt)
        append(", streamUrl=").append(streamUrl).append(", streamKey=").append(streamKey)
        append(", errorCode=").append(errorCode).append(", errorDetail=").append(errorDetail)
        append(", targets=").append(targets)
        append(")")
    }
}
