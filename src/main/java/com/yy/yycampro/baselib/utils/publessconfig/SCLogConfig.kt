/*
 * Carries upload timing, business tags and image settings read from JSON, where each field falls
 * back to its default whenever its key is missing.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Each JSON key matches its property name, so Gson and kotlinx.serialization read identical keys.
 */
@Serializable
data class SCLogConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    //首次时长，默认5400
    @SerializedName("firstTime")
    val firstTime: Int = 5400,
    //循环上传时长
    @SerializedName("loopTime")
    val loopTime: Int = 3600,
    //随机抖动时长
    @SerializedName("deviation")
    val deviation: Int = 30,
    //业务1
    @SerializedName("biz1")
    val biz1: String = "yycamub",
    //业务2
    @SerializedName("biz2")
    val biz2: String = "yycamub2",
    //图片格式
    @SerializedName("type")
    val type: String = "jpg",
    //上传质量，0~1
    @SerializedName("jpg")
    val jpg: Double = 0.8
)
