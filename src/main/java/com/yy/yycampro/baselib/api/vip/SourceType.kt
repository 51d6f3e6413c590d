/*
 * Where a membership window comes from, by the server text.
 */
package com.yy.yycampro.baselib.api.vip

enum class SourceType(val value: String) {
    NONE(""),
    PAID("paid"),
    TRIAL("trial")
}
