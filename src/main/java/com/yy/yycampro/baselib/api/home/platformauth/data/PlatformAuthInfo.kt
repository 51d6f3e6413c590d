/*
 * Holds one platform's authorization state and stream-push settings as a kotlinx-serialization
 * data class; every field has a default, so decoding works even when keys are absent.
 */
package com.yy.yycampro.baselib.api.home.platformauth.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty strings, an empty list or false, but the nullable types still accept
 * explicit JSON nulls, so readers must handle null.
 */
@Serializable
data class PlatformAuthInfo(
    val id: String? = "", // 平台id
    val name: String? = "", // 平台名称
    val icon: String? = "",
    /**
     * 用户昵称
     */
    val userNickname: String? = "",
    /**
     * 平台id
     */
    val openId: String? = "",
    /**
     * 是否授权，true：已授权，false：未授权
     */
    val bind: Boolean = false,
    /**
     * 是否需要授权，true：需要，false：不需要
     */
    val needAuth: Boolean = false,
    val authUrl: String? = "", // H5地址
    val redirectUri: String? = "", //回调地址
    val rtmpUri: String? = "",
    val streamKey: String? = "",
    val modes: List<String>? = emptyList<String>(), //竖屏：VERTICAL，横屏：LANDSCAPE
    val noSetting: Boolean = false, //不需要进行设置推流参数
    val settingModify: Boolean = false,
)
