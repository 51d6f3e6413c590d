/*
 * Function object that fetchPlatformStreamInfo applies to its URL builder, appending one query
 * parameter per map entry.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.URLBuilder

/**
 * 将 [values] 作为 query 参数追加到 URL；null 则不添加。
 */
class ParamApplier(
    private val values: Map<String, String>?,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(builder: URLBuilder, target: URLBuilder) {
        values?.forEach { (k, v) -> builder.parameters.append(k, v) }
    }
}
