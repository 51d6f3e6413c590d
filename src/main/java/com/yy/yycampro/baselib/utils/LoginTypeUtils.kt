/*
 * Stores the login type's string value in common preferences and logs it.
 */
package com.yy.yycampro.baselib.utils

import unnamed.CommonPrefs
import unnamed.LogUtil

object LoginTypeUtils {
    // 将登录类型写入到sp中
    fun saveLoginType(type: LoginType){
        // If commonSp() returns null nothing is stored, but the log line still runs.
        CommonPrefs.commonSp()?.putString("sp_key_logintypeutils_logintype", type.value)
        LogUtil.i("LoginTypeUtils", "saveLoginType: ${type.value}")
    }
}
