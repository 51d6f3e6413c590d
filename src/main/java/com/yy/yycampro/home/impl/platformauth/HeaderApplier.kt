/*
 * Header-setting function object that fetchPlatformStreamInfo applies to its request builder,
 * making one assignment per map entry.
 */
package com.yy.yycampro.home.impl.platformauth

import unnamed.HeaderBuilder

/**
 * 将 [values] 写入 [HeaderBuilder]；传 null 或空 Map 则不加任何请求头。
 */
class HeaderApplier(
    private val values: Map<String, String>?,
) : (HeaderBuilder) -> Unit {
    override fun invoke(headers: HeaderBuilder) {
        values?.forEach { (k, v) -> headers[k] = v }
    }
}
