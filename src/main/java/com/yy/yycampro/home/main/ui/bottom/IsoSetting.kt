/*
 * Holds an ISO setting whose version makes equal values compare unequal.
 */
package com.yy.yycampro.home.main.ui.bottom

data class IsoSetting(
    val isoName: ISOName,
    val isoValue: Float = 0f,
    // 时间戳版本号，使取值相同的两次设置互不相等
    val version: Long = System.currentTimeMillis()
)
