/*
 * Declares the callbacks a processor supplies: page navigation and closing, message posting,
 * dialogs, toasts, native operations, back-event delegation, page lifecycle notifications, and
 * getters for name, token, current URL, title and hosting Activity.
 */
package tv.athena.revenue.payui.webview

import android.app.Activity
import tv.athena.revenue.payui.model.NativeOperationParams

interface IJsInterfaceProcessApi {
    fun openUrl(url: String)

    fun openUrlPage(params: UrlPageParams?)

    fun openUrlPageForResult(params: UrlPageParams?)

    fun closePage()

    fun postMessage(params: String)

    fun showDialog(params: JsDialogParams)

    fun performNativeOperation(params: NativeOperationParams?)

    fun getName(): String?

    fun getToken(): String?

    fun setBackEventDelegate(params: BackEventDelegateParams?)

    fun getCurrentUrl(): String?

    fun onPageStarted(url: String?)

    fun onPageFinished(url: String?)

    fun getPageTitle(): String?

    fun showToast(message: String)

    fun getActivity(): Activity?

    fun onPageError(error: String?)

    /**
     * Receives both the current and the new URL and answers with a Boolean.
     */
    fun shouldOverrideUrlLoading(url: String?, newUrl: String?): Boolean

}
