/*
 * Builds and shows a pay web page inside either a bottom sheet or a centered dialog. Both show
 * methods do the same steps in the same order. They fill one ViewParams with amounts and config id
 * zeroed and scene set to 1. They have payFlowView create the web view and tell payFlowHandler it
 * exists. They then wrap the view's contentView in a dialog from BottomDialogManager or
 * CenterDialogManager, attach a PayWebViewDialogCallback tying dialog, view, handler and caller
 * callback together, and finally bind view and dialog on the handler. The lateinit fields
 * payFlowType, payFlowView and payUIKitConfig must be set before either method runs, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package tv.athena.revenue.payui.controller.impl

import android.app.Activity

import com.yy.fastnet.LogUtil
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

import tv.athena.revenue.api.pay.params.PayFlowType
import tv.athena.revenue.payui.controller.IPayFlowView
import tv.athena.revenue.payui.controller.IWebViewDialogCallback
import tv.athena.revenue.payui.controller.IWebViewDialogManager
import tv.athena.revenue.payui.controller.callback.PayWebBottomDialogListener
import tv.athena.revenue.payui.controller.callback.PayWebCenterDialogListener
import tv.athena.revenue.payui.controller.callback.PayWebViewDialogCallback
import tv.athena.revenue.payui.model.PayParams
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.model.WebDialogOptions
import tv.athena.revenue.payui.view.IPayDialogWebView
import tv.athena.revenue.payui.view.dialog.BottomDialogManager
import tv.athena.revenue.payui.view.dialog.CenterDialogManager
import tv.athena.revenue.payui.view.dialog.PayDialogType
import tv.athena.revenue.payui.view.impl.YYPayDialogWebView

/**
 * you can call showBottomWebViewDialog or showCenterWebViewDialog method to show webView
 */
open class WebViewDialogManagerImpl : IWebViewDialogManager {
    /**
     * Passed unchanged to both the web view factory and the dialog manager, so the page and its
     * dialog see the same flow type.
     */
    lateinit var payFlowType: PayFlowType
    /**
     * Read only in the bottom dialog listener's log call, together with userChannel; neither value
     * changes how a dialog is built.
     */
    @JvmField
    var appId = 0
    @JvmField
    var userChannel = 0

    lateinit var payFlowView: IPayFlowView
    lateinit var payUIKitConfig: PayUIKitConfig
    /**
     * May stay null: the onWebViewCreated and bindDialog calls are then skipped, and the bottom
     * listener and the dialog callback receive null.
     */
    @JvmField
    var payFlowHandler: PayFlowHandlerImpl? = null

    /**
     * show webPage bottomDialog
     * @param webInitParams init params of the web view
     * @param activity activity
     * @param dialogType webViewDialog type
     * @param webViewDialogCallback webViewDialogCallback
     * @param payWebModalOptions webpage dialog options
     * @param sdkWebModalOptions options that decide whether the background is transparent
     * @param payParams payParams
     * @param webContext web context of the page
     */
    fun showBottomWebViewDialog(
        webInitParams: String?,
        activity: Activity,
        dialogType: PayDialogType,
        webViewDialogCallback: IWebViewDialogCallback,
        payWebModalOptions: WebDialogOptions,
        sdkWebModalOptions: WebDialogOptions,
        payParams: PayParams,
        webContext: String
    ) {

        RLog.e(
            "WebViewDialogManagerImpl",
            "showBottomWebViewDialog: payParams=$payParams, webModalOptions=$sdkWebModalOptions"
        )

        val params =
            IPayDialogWebView.ViewParams()

        // Only the background transparency is taken from sdkWebModalOptions; the page's own dialog
        // options come whole from payWebModalOptions.
        params.isBgTransparent = sdkWebModalOptions.sdkParam.isBgTransparent

        params.dialogOptions = payWebModalOptions

        // Amounts and config id are zeroed and scene is fixed at 1 here and in
        // showCenterWebViewDialog alike, so change both methods together or the two dialogs will
        // diverge.
        params.destAmount = 0

        params.srcAmount = 0.0

        params.appCustomExpand = payParams.appCustomExpand


        params.configId = 0

        params.scene = 1

        params.payDialogType = dialogType

        params.webInitParams = webInitParams

        // The web view is created first because the listener, the dialog (through contentView) and
        // the callback all need it.
        val mPayWebDialogView: YYPayDialogWebView =
            payFlowView.createDialogWebView(
                activity,
                params,
                payFlowType,
                webContext
            )

        // Notified after the view exists but before any dialog is built, with the same cancel
        // handler proxy the dialog later receives.
        payFlowHandler?.onWebViewCreated(payParams.cancelHandlerProxy, dialogType)

        // The bottom listener carries view, cancel handler, flow handler and dialog type, while
        // the center listener below gets only view and webContext.
        val payWebPayDialogListener =
            PayWebBottomDialogListener().apply {
                LogUtil.logIntPair(
                    appId,
                    userChannel,
                    "create PayWebPayDialogListener appId:",
                    " userChannel:",
                    "PayWebPayDialogListener"
                )
                view = mPayWebDialogView
                cancelHandler = payParams.cancelHandlerProxy
                handler = payFlowHandler
                this.payDialogType = dialogType
            }


        // Returns the dialog used by the callback and by bindDialog; both trailing flags are false
        // here, while the center path passes true for the last one.
        val safeDismissDialog = BottomDialogManager.createDialog(
            activity,
            "",
            mPayWebDialogView.contentView,
            payWebPayDialogListener,
            payParams.cancelHandlerProxy,
            dialogType,
            payFlowType,
            payUIKitConfig,
            false,
            false
        )

        // Attached only after the dialog exists, since the callback is constructed with
        // safeDismissDialog; it also holds the listener and the caller's callback.
        mPayWebDialogView.setCallback(PayWebViewDialogCallback(
            safeDismissDialog,
            mPayWebDialogView,
            payFlowHandler,
            dialogType,
            webViewDialogCallback,
            payWebPayDialogListener,
            webContext
        ))

        // Binding comes last, once view, dialog and callback are all wired.
        payFlowHandler?.bindDialog(mPayWebDialogView, safeDismissDialog)
    }

    /**
     * show webPage centerDialog
     * @param webInitParams init params of the web view
     * @param activity activity
     * @param dialogType webViewDialog type
     * @param webViewDialogCallback webViewDialogCallback
     * @param payWebModalOptions webpage dialog options
     * @param sdkWebModalOptions options that decide whether the background is transparent
     * @param payParams payParams
     * @param webContext web context of the page
     */
    fun showCenterWebViewDialog(
        webInitParams: String?,
        activity: Activity,
        dialogType: PayDialogType,
        webViewDialogCallback: IWebViewDialogCallback,
        payWebModalOptions: WebDialogOptions,
        sdkWebModalOptions: WebDialogOptions,
        payParams: PayParams,
        webContext: String
    ) {

        val params =
            IPayDialogWebView.ViewParams()

        params.isBgTransparent = sdkWebModalOptions.sdkParam.isBgTransparent

        params.destAmount = 0


        params.dialogOptions = payWebModalOptions


        params.srcAmount = 0.0

        params.appCustomExpand = payParams.appCustomExpand


        params.configId = 0

        params.scene = 1

        params.payDialogType = dialogType

        params.webInitParams = webInitParams

        val mPayWebDialogView: YYPayDialogWebView =
            payFlowView.createDialogWebView(
                activity,
                params,
                payFlowType,
                webContext
            )

        // Same order as the bottom path: view created, handler told, then listener and dialog.
        payFlowHandler?.onWebViewCreated(payParams.cancelHandlerProxy, dialogType)

        // Unlike the bottom listener, this one gets no cancel handler, flow handler or dialog
        // type, but it does get webContext.
        val payWebPayDialogListener = PayWebCenterDialogListener()
        payWebPayDialogListener.view  = mPayWebDialogView
        payWebPayDialogListener.webContext  = webContext

        val contentView = mPayWebDialogView.contentView
        val safeDismissDialog = CenterDialogManager.createDialog(
            activity,
            "",
            contentView,
            payWebPayDialogListener,
            payParams.cancelHandlerProxy,
            dialogType,
            payFlowType,
            payUIKitConfig,
            false,
            true
        )

        mPayWebDialogView.setCallback(PayWebViewDialogCallback(
            safeDismissDialog,
            mPayWebDialogView,
            payFlowHandler,
            dialogType,
            webViewDialogCallback,
            payWebPayDialogListener,
            webContext
        ))

        payFlowHandler?.bindDialog(mPayWebDialogView, safeDismissDialog)
    }
}
