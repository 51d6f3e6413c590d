/*
 * Shared ktor HTTP client of the app and the common query parameters (app version, language,
 * country, platform) that its requests carry.
 */
package com.yy.yycampro.baselib.utils.http

import com.yy.yycampro.baselib.utils.LanguageUtil
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

object HttpUtils {

    private val httpClient: HttpClient by lazy { HttpClient(OkHttp) }

    @JvmStatic
    fun client(): HttpClient = httpClient

    @JvmStatic
    fun commonQuery(): Map<String, String> = mapOf(
        "appVersion" to "2.5.1",
        "platform" to "android",
        "lang" to LanguageUtil.getLanguageCode(),
        "country" to LanguageUtil.getCountry(),
    )
}
