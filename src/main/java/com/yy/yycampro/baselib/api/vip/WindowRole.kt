/*
 * Role of a membership window among the user's windows, by the server text.
 */
package com.yy.yycampro.baselib.api.vip

enum class WindowRole(val value: String) {
    NONE(""),
    CURRENT("current"),
    NEXT("next")
}
