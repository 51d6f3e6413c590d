/*
 * Writes every headers entry into the builder passed to invoke; any argument that is not a
 * HeadersBuilder fails the cast.
 */
package com.yy.yycampro.home.impl.vip

import io.ktor.http.HeadersBuilder

// 将请求头逐项写入 header 构建器
class QueryVipInfoHeaderApplier(
    private val headers: Map<*, *>?
) : Function1<Any?, Unit> {
    override fun invoke(headerBuilder: Any?) {
        headerBuilder as HeadersBuilder
        headers?.forEach { (key, value) ->
            headerBuilder[key as String] = value as String
        }
    }
}
