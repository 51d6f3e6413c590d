/*
 * Header-setting function object that fetchPlatformStreamInfo applies to its request builder,
 * making one assignment per map entry.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.HeadersBuilder

/**
 * 将 [values] 写入 [HeadersBuilder]；传 null 或空 Map 则不加任何请求头。
 */
class HeaderApplier(
    private val values: Map<String, String>?,
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        values?.forEach { (k, v) -> headers[k] = v }
    }
}
