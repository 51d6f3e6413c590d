/*
 * Domain a membership window belongs to, by the server text.
 */
package com.yy.yycampro.baselib.api.vip

enum class MembershipDomain(val value: String) {
    UNKNOWN(""),
    MOBILE("mobile"),
    GLOBAL("global")
}
