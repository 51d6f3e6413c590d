/*
 * Turns a currency charge message into a WebPayResultJsonBean and hands it, keyed by the message's
 * trace id, to the combined web-pay callback handler.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean

class WebPayChargeCallbackHandler(val resultCallback: WebPayCallbackCombineHandler) : ChargeMessageListener{
    override fun onCurrencyChargeMessage(message: CurrencyChargeMessage) {
        Logger4.e("WebPayCallbackCombineHandler", "onCurrencyChargeMessage: trackId=${message.traceid}, $message")
        val expand = message.expand
        val messageInfo = message.reqExpand.parseClientInfo()
        Logger4.e("SimplePayFailCallbackProxy", "innerChargeResult: serverExtend=$expand, reqExpandParam=$messageInfo, message=$message")
        // Pay channel and method come from the parsed request extension. The app client extension
        // is serialized to JSON with Gson, or left as an empty string when it is absent.
        val bean = WebPayResultJsonBean(
            message.traceid,
            message.status,
            0,
            message.message,
            message.orderId,
            messageInfo.payChannel,
            messageInfo.payMethod,
            expand,
            message.appOrderId,
            clientExpand = message.appClientExpand?.run { JsonUtils3.GSON.toJson(this) }.orEmpty()
        )
        resultCallback.notifyWebPayResult(message.traceid, bean)
    }
}
