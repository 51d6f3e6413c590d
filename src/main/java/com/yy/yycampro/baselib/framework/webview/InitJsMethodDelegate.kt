/*
 * Runs a page's JS method calls with the activity that hosts the WebViewFragment; nothing runs once
 * the fragment is detached.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.mobile.js.ExecuteJsMethod
import com.yy.mobile.js.JsMethodDelegate
import java.lang.ref.WeakReference

class InitJsMethodDelegate(fragment: WebViewFragment) : JsMethodDelegate {

    private val fragmentRef = WeakReference(fragment)

    override fun executeJsMethod(listener: ExecuteJsMethod) {
        fragmentRef.get()?.activity?.let { listener.onExecuteJsMethod(it) }
    }
}
