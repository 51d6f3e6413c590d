/*
 * Holds a result code, message and LockResult payload; @Keep stops shrinkers removing or renaming
 * it.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import androidx.annotation.Keep

@Keep
internal data class LockCallbackData(
    val code: Int,
    val msg: String,
    val data: LockResult
)
