/*
 * Web payment entry that ties a combine handler to the app pay service. Construction registers the
 * handler's jsBridge as a pay listener on the service found by appId and userChannel. release
 * removes the listener through the same lookup and clears the stored callbacks. Opening a page and
 * forwarding web messages are both handed off as tasks posted on EventBus.
 */
package unnamed

import android.app.Activity

import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService

import tv.athena.revenue.payui.YYPayUIKit
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.model.WebPageParams

class WebPayApiImpl(
    val payUIKit: YYPayUIKit?,
    private val config: PayUIKitConfig
) :
    IWebPayApi {
    val handler = WebPayCallbackCombineHandler(config)

    init {
        Logger4.logInfo("WebPayApiImpl", "init")
        val payService: IAppPayService? = PayServiceProvider.getAppPayService(config.appId, config.userChannel)
        // With no pay service for this appId and userChannel, no listener is registered and only a
        // warning is logged.
        if (payService != null) {
            payService.addPayListener(handler.jsBridge)
        } else {
            Logger4.logWarn("WebPayCallbackCombineHandler", "registerChargeMessageBroadcast: ignore, payService null")
        }
    }

    override fun openPage(activity: Activity, params: WebPageParams?) {
        EventBus.post(DispatchTask2(this, 6, activity, params))
    }

    fun postWebMessage(ctx: String, data: String) {
        Logger4.logInfo(
            "WebPayCallbackCombineHandler",
            "postWebMessage: " + "webMessageReceiver=null, " + "ctx=${ctx}, data=${data}"
        )
        // replace removes every occurrence of the marker, not just a leading one; "fixSystem-a"
        // becomes "a".
        val sourceTag = if (ctx.startsWith("fixSystem-")) {
            ctx.replace("fixSystem-", "")
        } else ctx
        EventBus.post(JsEventTask(sourceTag, data))
    }

    /**
     * Pairs with construction: the handler's jsBridge stays registered on the pay service until
     * this runs.
     */
    fun release() {
        Logger4.logInfo("WebPayApiImpl", "release")
        val config = this.config
        val payService: IAppPayService? = PayServiceProvider.getAppPayService(config.appId, config.userChannel)
        if (payService != null) {
            payService.removePayListener(handler.jsBridge)
        } else {
            Logger4.logWarn("WebPayCallbackCombineHandler", "unRegisterChargeMessageBroadcast: ignore, payService null")
        }
        handler.callbacks.clear()
    }
}
