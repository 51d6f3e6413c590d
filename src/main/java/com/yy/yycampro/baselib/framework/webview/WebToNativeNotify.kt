/*
 * Key/value notices that web pages send to native code (DataMethod.notifyNative); native parts
 * collect nativeNotifyEvent.
 */
package com.yy.yycampro.baselib.framework.webview

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import tv.athena.klog.api.KLog

object WebToNativeNotify {

    private val _nativeNotifyEvent = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 16)

    val nativeNotifyEvent: SharedFlow<Pair<String, String>> = _nativeNotifyEvent

    fun notify(key: String, value: String) {
        KLog.i("WebToNativeNotify", "notify: $key=$value")
        _nativeNotifyEvent.tryEmit(key to value)
    }
}
