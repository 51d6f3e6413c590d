/*
 * Shared ktor HTTP client of the app and the common query parameters (app version, language,
 * country, platform) that its requests carry. Its callers read JSON answers as their types
 * (body<T>()), which the client's JSON content negotiation decodes.
 */
package com.yy.yycampro.baselib.utils.http

import com.yy.yycampro.baselib.utils.LanguageUtil
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import unnamed.HttpParams

object HttpUtils {

    private val httpClient: HttpClient by lazy {
        HttpClient(OkHttp) { install(ContentNegotiation) { json(HttpParams.json) } }
    }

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
