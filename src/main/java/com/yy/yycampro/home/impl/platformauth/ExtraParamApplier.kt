/*
 * Function object that fetchPlatformAuthInfoList applies to its URL builder, appending query
 * entries the same way ParamApplier does.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.URLBuilder

/**
 * 可选；null 不添加；非空则逐项追加为 query 参数。
 */
class ExtraParamApplier(
    private val values: Map<String, String>?,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(builder: URLBuilder, target: URLBuilder) {
        values?.forEach { (k, v) -> builder.parameters.append(k, v) }
    }
}
