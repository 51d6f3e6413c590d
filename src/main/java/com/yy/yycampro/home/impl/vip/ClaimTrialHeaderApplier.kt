/*
 * Copies each entry of headers into the request header builder; a null map adds
 * nothing.
 */
package com.yy.yycampro.home.impl.vip

import io.ktor.http.HeadersBuilder

// 将请求头逐项写入 header 构建器
class ClaimTrialHeaderApplier(
    private val headers: Map<*, *>?
) : Function1<Any?, Unit> {
    override fun invoke(headerBuilder: Any?) {
        headerBuilder as HeadersBuilder
        headers?.forEach { (key, value) ->
            headerBuilder[key as String] = value as String
        }
    }
}
