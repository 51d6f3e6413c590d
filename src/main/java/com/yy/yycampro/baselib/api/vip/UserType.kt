/*
 * Kind of user for membership offers, by the server text; unknown text gives UNKNOWN.
 */
package com.yy.yycampro.baselib.api.vip

enum class UserType(val value: String) {
    UNKNOWN(""),
    NEW_USER("new_user"),
    OLD_USER("old_user");

    companion object {
        @JvmStatic
        fun fromValue(value: String): UserType = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
