/*
 * Domain the membership request was answered for, by the server text.
 */
package com.yy.yycampro.baselib.api.vip

enum class RequestDomain(val value: String) {
    UNKNOWN(""),
    MOBILE("mobile"),
    GLOBAL("global")
}
