/*
 * Reads language, country and UTC-offset strings from system settings, and delegates language and
 * region codes to LangRegionHelper.
 */
package com.yy.yycampro.baselib.utils

import android.content.res.Resources
import com.yy.sec.yyprivacysdk.lib.LangRegionHelper
import tv.athena.klog.api.KLog
import unnamed.TextUtils2
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/**
 * Description: 获取多语言
 */
object LanguageUtil {

    private const val TAG = "LanguageUtil"

    private const val DEFAULT_INDEX = 0

    private fun getChineseLocale(): Locale {
        val hansLang = Locale.SIMPLIFIED_CHINESE
        return hansLang
    }

    fun getCountry(): String {
        // Uses the first locale of the system configuration, not the app's own resources.
        val locale = Resources.getSystem().configuration.locales.get(DEFAULT_INDEX)
        return LangRegionHelper.getCountry(locale)
    }

    // 语言code：繁中返回 zh-hant，印尼返回 id，其他取 LangRegionHelper 的语言
    fun getLanguageCode(): String {
        val simToTrad = LanguageUtil.getChineseLocale()
        val locale = Locale.SIMPLIFIED_CHINESE
        val lang = LangRegionHelper.getLanguage(locale)
        // Both simToTrad and locale are simplified Chinese, so their strings match and the first
        // branch is skipped. The locale string is not "in" either, so the result is
        // LangRegionHelper's language for simplified Chinese.
        return if (lang == "zh" && simToTrad.toString() != locale.toString()) {
            "zh-hant"
        } else if (locale.toString() == Locale("in").toString()) {
            "id"
        } else {
            LangRegionHelper.getLanguage(locale)
        }
    }
    // 默认语言映射
    private val LOCAL_SP = object : HashMap<String, Locale>() {
        init {
            put("en", Locale.ENGLISH)
            put("ko", Locale.KOREAN)
            put("vi", Locale("vi"))
            put("zh-hant", Locale.TAIWAN)
            put("in", Locale("in"))
            put("id", Locale("in"))
            put("ja", Locale.JAPANESE)
        }
    }

    fun getTimeZoneUtcOffset(): String {
        // "UTC+9" is returned only when the offset lookup throws.
        var result = "UTC+9"
        return try {
            val zoneId = ZoneId.systemDefault()
            val offset = zoneId.rules.getOffset(Instant.now())
            // An offset of +08:00 gives "UTC+08:00"; a zero offset has the id "Z" and gives
            // "UTCZ".
            result = "UTC${offset.id}"
            KLog.i(TAG, "getTimeZoneUTCFormat: offsetId=${offset.id}, result=$result")
            result
        } catch (e: Exception) {
            TextUtils2.logError("getTimeZoneUTCFormat: ", e.message, TAG)
            result
        }
    }
}
