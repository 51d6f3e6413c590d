/*
 * Identifiers of this app towards the payment SDK and the metrics service. The payment app id is
 * read from the "yycam_pay_app_id" setting of the default preferences; with none set it stays 0,
 * and payment code then refuses to start a purchase.
 */
package com.yy.yycampro.baselib.utils.appinfo

import android.preference.PreferenceManager

class AppIdConstants private constructor() {

    val appId: Int by lazy {
        PreferenceManager.getDefaultSharedPreferences(BasicConfig.appContext).getInt("yycam_pay_app_id", 0)
    }

    val productId: String = "yycampro"

    companion object {
        @get:JvmName("lazyInstance")
        val instance: AppIdConstants by lazy { AppIdConstants() }

        @JvmStatic
        fun getInstance(): AppIdConstants = instance
    }
}
