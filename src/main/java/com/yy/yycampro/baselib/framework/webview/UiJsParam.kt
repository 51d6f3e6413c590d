/*
 * JS call parameters of the app's own pages: besides the activity and the method delegate of
 * JsApiParam it holds the page host, so JS methods can reach its WebView.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.mobile.js.BaseCrossProcessApiParam
import java.lang.ref.WeakReference

open class UiJsParam : BaseCrossProcessApiParam() {
    var webViewHolder: WeakReference<IWebViewSupportMethod>? = null
}
