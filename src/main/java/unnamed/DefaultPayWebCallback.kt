/*
 * Gives every JsCallInterface callback a no-op or a fixed default, so a subclass overrides only
 * the hooks it needs; the class is abstract, so it must be subclassed before use.
 */
package unnamed

import android.app.Activity
import tv.athena.revenue.payui.model.NativeOperationParams
import tv.athena.revenue.payui.webview.BackEventDelegateParams
import tv.athena.revenue.payui.webview.JsDialogParams
import tv.athena.revenue.payui.webview.UrlPageParams

internal abstract class DefaultPayWebCallback : JsCallInterface {
    override fun setToken(token: String) {
    }

    /**
     * setToken discards its argument, so a token does not round-trip unless a subclass overrides
     * both methods; the same applies to the name pair.
     */
    override fun getToken(): String = ""

    override fun setName(name: String) {
    }

    override fun getName(): String = ""

    override fun onPageStarted(url: String?) {
    }

    override fun onPageFinished(url: String?) {
    }

    override fun onPageError(url: String?) {
    }

    override fun onJsDialog(jsDialogParams: JsDialogParams?) {
    }

    override fun onUrlPageOpened(urlPageParams: UrlPageParams?) {
    }

    override fun onUrlPageClosed(urlPageParams: UrlPageParams?) {
    }

    override fun onBackEvent(backEventParams: BackEventDelegateParams?) {
    }

    override fun onNativeOperation(nativeOperationParams: NativeOperationParams?) {
    }

    /**
     * Accepts every URL unless a subclass overrides this.
     */
    override fun canHandleUrl(targetUrl: String?, fromUrl: String?): Boolean = true

    /**
     * No Activity by default, so callers must handle a null result.
     */
    override fun getActivity(): Activity? = null

    override fun getCurrentUrl(): String = ""

    override fun onJsMessage(msg: String?) {
    }

    override fun getTitle(): String = ""

    override fun onDismiss() {
    }
}
