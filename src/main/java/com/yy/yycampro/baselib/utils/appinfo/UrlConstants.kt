/*
 * Web addresses the app opens or requests: the privacy policy and terms pages, the HDMI guide and
 * the material category list.
 */
package com.yy.yycampro.baselib.utils.appinfo

import com.yy.yycampro.baselib.utils.LanguageUtil
import unnamed.ServerUrls2

class UrlConstants private constructor() {

    val hdmiUrl: String = "https://yycampro.example/hdmi/guide.html"

    /** The material library's category list, as ServerUrls2 names it (with the ticket). */
    val materialCategoryUrl: String
        get() = ServerUrls2.instance.materialCategoryUrl

    fun privacyUrl(): String = "https://yycampro.example/privacy.html?lang=${LanguageUtil.getLanguageCode()}"

    fun termsUrl(): String = "https://yycampro.example/terms.html?lang=${LanguageUtil.getLanguageCode()}"

    companion object {
        @JvmStatic
        val instance: UrlConstants by lazy { UrlConstants() }

        @JvmStatic
        fun get(): UrlConstants = instance
    }
}
