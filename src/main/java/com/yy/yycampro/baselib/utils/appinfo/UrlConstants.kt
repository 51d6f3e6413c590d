/*
 * Web addresses the app opens or requests: the privacy policy and terms pages, the HDMI guide and
 * the material category list.
 */
package com.yy.yycampro.baselib.utils.appinfo

import com.yy.yycampro.baselib.utils.LanguageUtil

class UrlConstants private constructor() {

    val hdmiUrl: String = "https://yycampro.example/hdmi/guide.html"

    val materialCategoryUrl: String = "https://yycampro.example/material/category"

    fun privacyUrl(): String = "https://yycampro.example/privacy.html?lang=${LanguageUtil.getLanguageCode()}"

    fun termsUrl(): String = "https://yycampro.example/terms.html?lang=${LanguageUtil.getLanguageCode()}"

    companion object {
        @JvmStatic
        val instance: UrlConstants by lazy { UrlConstants() }

        @JvmStatic
        fun get(): UrlConstants = instance
    }
}
