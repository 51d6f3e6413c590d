/*
 * Push state of one multi-push target, by the status text the server sends.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

enum class MultiPushTargetStatus(val value: String) {
    UNKNOWN(""),
    CONNECTING("connecting"),
    CONNECTED("connected"),
    FAILED("failed"),
    STOPPED("stopped")
}
