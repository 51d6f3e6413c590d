/*
 * Native events for the open web pages: notifyWeb publishes a JSON text, and every WebViewFragment
 * collects webNotifyEvent while its view lives and hands the text to its page.
 */
package com.yy.yycampro.baselib.framework.webview

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import tv.athena.klog.api.KLog

object NativeToWebNotify {

    private val _webNotifyEvent = MutableSharedFlow<String>(extraBufferCapacity = 16)

    val webNotifyEvent: SharedFlow<String> = _webNotifyEvent

    fun notifyWeb(json: String) {
        KLog.i("NativeToWebNotify", "notifyWeb: $json")
        _webNotifyEvent.tryEmit(json)
    }
}
