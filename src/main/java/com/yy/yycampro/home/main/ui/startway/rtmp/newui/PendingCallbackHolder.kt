/*
 * Calls onClear only when the token being cleared is the pending one.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.ZipScanTask

class PendingCallbackHolder(
    val dispatcher: ViewModelExecutor,
    val onClear: ZipScanTask
) {
    class Token(val value: Long?)

    var pending: Token? = null

    fun clearIfPending(token: Token?) {
        // The check uses identity, so a distinct Token with the same value clears nothing.
        if (token != null && pending === token) {
            pending = null
            onClear.invoke()
        }
    }
}
