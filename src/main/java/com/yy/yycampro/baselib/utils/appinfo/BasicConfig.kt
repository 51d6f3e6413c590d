/*
 * Application context for code outside activities; it reads the Application that YYCamProApp puts
 * into AppContextHolder at startup.
 */
package com.yy.yycampro.baselib.utils.appinfo

import android.content.Context
import unnamed.AppContextHolder

object BasicConfig {

    @JvmStatic
    val appContext: Context
        get() = AppContextHolder.app

    @JvmStatic
    fun getContext(): Context = appContext
}
