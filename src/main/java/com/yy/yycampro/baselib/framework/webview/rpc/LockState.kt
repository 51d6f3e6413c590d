/*
 * States of a web lock as reported to the page: holding it, queued for it, released, or refused.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

internal enum class LockState(val state: String) {
    RUNNING("running"),
    PENDING("pending"),
    STOP("stop"),
    FAIL("fail")
}
