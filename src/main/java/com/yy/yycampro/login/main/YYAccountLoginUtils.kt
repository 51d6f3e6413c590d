/*
 * Declares the result type for a YY account login attempt.
 */
package com.yy.yycampro.login.main

/**
 * YY 账号登录工具类
 */
class YYAccountLoginUtils {
    data class LoginResult(val success: Boolean, val errorCode: Int = 0, val description: String? = null)
}
