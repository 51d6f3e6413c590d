/*
 * Declares a singleton that is created lazily under a lock on first access. It has nullable slots
 * for a Tencent client, a QQ login listener and a context, all starting as null.
 */
package com.yy.yycampro.login.main

import android.content.Context
import com.tencent.tauth.Tencent
import unnamed.QqLoginListener

/**
 * Description: TencentLoginManager
 */
class TencentLoginManager{
    var tencent: Tencent? = null

    var loginCallback: QqLoginListener? = null

    var context: Context? = null

    companion object {
        @get:JvmName("lazyInstance")
        private val instance: TencentLoginManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TencentLoginManager()
        }

        @JvmStatic
        fun getInstance(): TencentLoginManager = instance
    }
}
