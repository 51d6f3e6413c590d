/*
 * Relays WebView JavaScript DOM-change notifications to an optional callback, passing on only the
 * type.
 */
package unnamed

import android.webkit.JavascriptInterface

class DomChangeBridge {

    var callback: ((String) -> Any?)? = null

    ///  用于接收 H5 通知回来的数据
    @JavascriptInterface
    fun onDomChange(type: String, message: String?) {
        callback?.invoke(type)
    }
}
