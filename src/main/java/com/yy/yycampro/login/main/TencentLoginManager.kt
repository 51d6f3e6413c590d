/*
 * Declares a singleton that is created lazily under a lock on first access (ServiceFactory(3) sets
 * up the QQ SDK client with the application context). It has nullable slots for a Tencent client,
 * a QQ login listener and a context.
 */
package com.yy.yycampro.login.main

import android.content.Context
import com.tencent.tauth.Tencent
import unnamed.QqLoginListener
import unnamed.ServiceFactory

/**
 * Description: TencentLoginManager
 */
class TencentLoginManager{
    var tencent: Tencent? = null

    var loginCallback: QqLoginListener? = null

    var context: Context? = null

    companion object {
        @get:JvmName("lazyInstance")
        @Suppress("UNCHECKED_CAST")
        private val instance: TencentLoginManager by (lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceFactory(3)) as Lazy<TencentLoginManager>)

        @JvmStatic
        fun getInstance(): TencentLoginManager = instance
    }
}
