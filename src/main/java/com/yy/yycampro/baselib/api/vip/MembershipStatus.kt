/*
 * Status of a membership window, by the text the membership server sends.
 */
package com.yy.yycampro.baselib.api.vip

enum class MembershipStatus(val value: String) {
    UNKNOWN(""),
    ACTIVE("active"),
    EXPIRED("expired")
}
