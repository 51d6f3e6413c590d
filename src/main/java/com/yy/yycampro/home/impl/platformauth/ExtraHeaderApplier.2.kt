/*
 * Header-setting function object that fetchPlatformAuthInfoList applies, using the same per-entry
 * assignment as HeaderApplier.
 */
package com.yy.yycampro.home.impl.platformauth

import unnamed.HeaderBuilder

/**
 * 可选；null 或空 Map 不写入；非空则逐项写入 Header。
 */
class ExtraHeaderApplier(
    private val values: Map<String, String>?,
) : (HeaderBuilder) -> Unit {
    override fun invoke(headers: HeaderBuilder) {
        values?.forEach { (k, v) -> headers[k] = v }
    }
}
