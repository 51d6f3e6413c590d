/*
 * Pairs a lock state string with an identifier that may be null.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import androidx.annotation.Keep

@Keep
internal data class LockResult(
    val state: String,
    val lockIdentifier: String?
)
