/*
 * State of the user's free trial, by the server text.
 */
package com.yy.yycampro.baselib.api.vip

enum class VipTrialStatus(val value: String) {
    UNKNOWN(""),
    NOT_CLAIMED("not_claimed"),
    ACTIVE("active"),
    EXPIRED("expired")
}
