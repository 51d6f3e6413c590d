/*
 * State of a multi-push session, by the status text the server sends.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

enum class MultiPushSessionStatus(val value: String) {
    UNKNOWN(""),
    STARTING("starting"),
    RUNNING("running"),
    STOPPED("stopped"),
    FAILED("failed")
}
