/*
 * Gives every IJsInterfaceProcessApi method a default body, so a subclass overrides only the
 * callbacks it needs and inherits no-ops for the rest.
 */
package tv.athena.revenue.payui.webview

import android.app.Activity
import tv.athena.revenue.payui.model.NativeOperationParams

/**
 * @Description: 用户自己选择性的实现相应的方法，不需要将每个方法都实现
 */
abstract class SimpleJsInterfaceProcessor : IJsInterfaceProcessApi {
    override fun openUrl(url: String) {}
    override fun openUrlPage(params: UrlPageParams?) {}
    override fun openUrlPageForResult(params: UrlPageParams?) {}
    override fun closePage() {}
    override fun postMessage(params: String) {}
    override fun showDialog(params: JsDialogParams) {}
    override fun performNativeOperation(params: NativeOperationParams?) {}
    /**
     * The String getters here return an empty string rather than null, so an unmodified subclass
     * yields "" for name, token, URL and title.
     */
    override fun getName(): String? { return ""}
    override fun getToken(): String? {return ""}
    override fun setBackEventDelegate(params: BackEventDelegateParams?) {}
    override fun getCurrentUrl(): String? {return ""}
    override fun onPageStarted(url: String?) {}
    override fun onPageFinished(url: String?) {}
    override fun getPageTitle(): String? { return ""}
    override fun showToast(message: String) {}
    override fun getActivity(): Activity? {return null}
    override fun onPageError(error: String?) {}
    /**
     * Defaults to true for every URL pair unless a subclass overrides it.
     */
    override fun shouldOverrideUrlLoading(url: String?, newUrl: String?): Boolean {return true}

}
