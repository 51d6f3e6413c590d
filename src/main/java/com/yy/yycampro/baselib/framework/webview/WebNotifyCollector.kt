/*
 * Hands each native-to-web notice to the fragment's page.
 */
package com.yy.yycampro.baselib.framework.webview

import kotlinx.coroutines.flow.FlowCollector

class WebNotifyCollector(private val fragment: WebViewFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        fragment.dispatchExternalMessageToWeb(value)
    }
}
