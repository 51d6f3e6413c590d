/*
 * One target's state in a multi-push notification: platform, push status, retry count, whether
 * another retry follows, and error code and detail.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

data class MultiPushTargetState(
    val targetId: String,
    val platform: String,
    val pushStatus: String,
    val retries: Int,
    val willRetry: Boolean,
    val errorCode: String,
    val errorDetail: String
) {

    /**
     * Lists every field in declaration order, matching the generated data-class format.
     */
    override fun toString(): String {
        return "MultiPushTargetState(" +
                "targetId=$targetId, " +
                "platform=$platform, " +
                "pushStatus=$pushStatus, " +
                "retries=$retries, " +
                "willRetry=$willRetry, " +
                "errorCode=$errorCode, " +
                "errorDetail=$errorDetail" +
                ")"
    }
}
