/*
 * Copies each entry of headers into the StringListMap header builder via setValue; a null map adds
 * nothing.
 */
package com.yy.yycampro.home.impl.vip

import unnamed.StringListMap

// 将请求头逐项写入 header 构建器
class ClaimTrialHeaderApplier(
    private val headers: Map<*, *>?
) : Function1<Any?, Unit> {
    override fun invoke(headerBuilder: Any?) {
        headerBuilder as StringListMap
        headers?.forEach { (key, value) ->
            headerBuilder.setValue(key as String?, value as String?)
        }
    }
}
