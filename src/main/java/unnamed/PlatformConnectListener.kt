/*
 * Reacts to platform connection changes by posting work to the widget's web view: a refresh task
 * on connect and a JavaScript unbind event on unbind. When the widget has no web view, nothing is
 * posted.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.platformauth.OnPlatformConnectChangeListener
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView

class PlatformConnectListener(private val widget: WebWidgetView) :
    OnPlatformConnectChangeListener {
    override fun onConnected(platform: String) {
        widget.webView?.apply {
            post(WebWidgetRefreshTask(widget, 2))
        }
    }

    override fun onUnBind(platform: String) {
        // 转义后再拼进 JS 单引号字符串
        val safePlatform = platform.replace("\\", "\\\\").replace("'", "\\'")
        val js =
            """
            window.dispatchEvent(new CustomEvent('YCPUnBindStateEvent', {
                detail: { 'platform': '$safePlatform' }
            }));
        """.trimIndent()
        widget.webView?.run { post(JsEventTask(4, widget, js)) }
    }
}
