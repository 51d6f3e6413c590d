/*
 * Function object that fetchPlatformStreamInfo applies to its URL builder, appending one query
 * parameter per map entry.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.f

/**
 * 将 [values] 作为 query 参数追加到 URL；null 则不添加。
 */
class ParamApplier(
    private val values: Map<String, String>?,
) : (f, f) -> Unit {
    override fun invoke(builder: f, target: f) {
        values?.forEach { (k, v) -> builder.parameters.append(k, v) }
    }
}
