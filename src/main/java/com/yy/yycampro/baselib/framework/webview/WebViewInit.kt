/*
 * Startup of the web JS bridge: registers the JS modules of the app's pages (widget, rpc, ui, data,
 * lock, pay, device) that the generated module house lists.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.mobile.js.module.JsModules
import tv.athena.klog.api.KLog

object WebViewInit {

    private const val MODULE_PACKAGE = "com.yy.yycampro.baselib.framework.webview.js.module"

    fun initJsManager() {
        try {
            JsModules.inject(MODULE_PACKAGE)
        } catch (e: Exception) {
            KLog.e("WebViewInit", "initJsManager failed", e)
        }
    }
}
