/*
 * Serves as the web pay entry point around one WebPayCallbackCombineHandler built from the config.
 * Construction registers that handler's charge message listener with the app pay service for the
 * config's app id and user channel. Release removes the same listener and empties the pending
 * callbacks, so it undoes what construction set up. showWebPay and postWebMessage do no work of
 * their own beyond logging and trace id rewriting; each wraps its data in a runnable for
 * RunInMain.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import listeners.ItemClickListener

import android.app.Activity

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInMain
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.RightPanelLayoutRunnable

import tv.athena.revenue.payui.IWebPayApi
import tv.athena.revenue.payui.YYPayUIKit
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.model.WebPageParams
import tv.athena.revenue.payui.utils.CommonUtils

class WebPayApiImpl(
    @JvmField val payUiKit: YYPayUIKit,
    config: PayUIKitConfig
) : IWebPayApi {
    companion object {
        private const val TAG: String = "WebPayApiImpl"
    }

    /**
     * Owns both the listener registered in init and the finalCallbacks map that release clears.
     */
    @JvmField
    val callbackHandler = WebPayCallbackCombineHandler(config)

    init {
        RLog.e(TAG, "init")
        // If no pay service is found, the listener is simply not registered and only a warning is
        // logged; nothing retries later.
        CommonUtils.getAppPayService(config.appId, config.userChannel)
            ?.let { appPayService ->
                appPayService.addPayListener(callbackHandler.chargeMessageBroadcast)
            }
            ?: RLog.w(
                "WebPayCallbackCombineHandler",
                "registerChargeMessageBroadcast: ignore, payService null"
            )
    }

    override fun showWebPay(activity: Activity, params: WebPageParams) {
        RunInMain.run(ItemClickListener(this, activity, params, 25, false))
    }

    // strips the fixSystem- prefix and hands the message on to the main thread
    fun postWebMessage(webContext: String, msg: String) {
        RLog.e(
            "WebPayCallbackCombineHandler",
            "postWebMessage: webMessageReceiver=null, ctx=$webContext, data=$msg"
        )
        // replace drops every occurrence, not only the leading one, so fixSystem-a-fixSystem-b
        // becomes a-b, while a context without the prefix passes through unchanged.
        val bizTrackId = if (webContext.startsWith("fixSystem-")) {
            webContext.replace("fixSystem-", "")
        } else {
            webContext
        }

        RunInMain.run(RightPanelLayoutRunnable(bizTrackId, msg, 20))
    }

    fun release(){
        RLog.e(TAG, "release")
        // Uses the handler's stored config so the lookup reaches the same service that init
        // registered with.
        val config = callbackHandler.config
        CommonUtils.getAppPayService(
            config.appId,
            config.userChannel
        )
            ?.let { appPayService ->
                appPayService.removePayListener(callbackHandler.chargeMessageBroadcast)
            }
            ?: RLog.w(
                "WebPayCallbackCombineHandler",
                "unRegisterChargeMessageBroadcast: ignore, payService null"
            )
        // After clearing, any later result for an old trace id finds no holder and is not posted.
        callbackHandler.finalCallbacks.clear()
    }
}
