/*
 * Membership kinds, by the text the membership server sends.
 */
package com.yy.yycampro.baselib.api.vip

enum class MembershipType(val value: String) {
    UNKNOWN(""),
    MOBILE_VIP("mobile_vip"),
    VIP_PLUS("vip_plus")
}
