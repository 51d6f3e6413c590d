/*
 * Stage of the user in the membership journey, by the server text.
 */
package com.yy.yycampro.baselib.api.vip

enum class Stage(val value: String) {
    UNKNOWN(""),
    NEW_USER_CONVERSION_ACTIVE("new_user_conversion_active")
}
