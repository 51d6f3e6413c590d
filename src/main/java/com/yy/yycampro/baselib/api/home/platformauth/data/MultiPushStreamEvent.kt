/*
 * Event kinds of a multi-push status cast, by the value the cast carries.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

enum class MultiPushStreamEvent(val value: Int) {
    UNSPECIFIED(0),
    SESSION_STATUS_CHANGED(1),
    TARGET_STATUS_CHANGED(2)
}
