/*
 * Length of a membership period, by the number the server sends.
 */
package com.yy.yycampro.baselib.api.vip

enum class DurationType(val value: Int) {
    UNKNOWN(0),
    MONTHLY(1),
    YEARLY(2)
}
