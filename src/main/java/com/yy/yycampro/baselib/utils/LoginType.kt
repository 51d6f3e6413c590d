/*
 * Lists the supported login methods, each holding the lowercase string kept in value.
 */
package com.yy.yycampro.baselib.utils

/**
 * @Description: 登录方式的枚举类
 */
enum class LoginType(val value: String) {
    BAIDU("baidu"),
    EMAIL("email"),
    PHONE("phone"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    LINE("line"),
    NAVER("naver"),
    QQ("qq"),
    TIKTOK("tiktok"),
    WECHAT("wechat"),
    YY("yy");

    companion object
}
