/*
 * Passes a page's JS method request to the listener with the activity ActivityTracker holds; if
 * none is held, nothing runs.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import com.yy.mobile.js.ExecuteJsMethod
import com.yy.mobile.js.JsMethodDelegate

import unnamed.ActivityTracker

class ActivityExecuteDelegate : JsMethodDelegate {
    override fun executeJsMethod(listener: ExecuteJsMethod) {
        ActivityTracker.activity?.run {
            listener.onExecuteJsMethod(this)
        }
    }
}
