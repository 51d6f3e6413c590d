/*
 * Turns two kinds of web pay outcome into a WebPayResultJsonBean and posts it to the main thread.
 * One is a dialog cancel, which becomes a close-page result. The other is each currency charge
 * message heard by chargeMessageBroadcast once that listener is registered with the pay service.
 * Both go through notifyWebPayResult, which posts only while finalCallbacks still holds an entry
 * for the trace id and removes that entry first. Each registered id therefore yields at most one
 * posted result, and whichever of a cancel or a charge result arrives second is dropped.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

import java.util.concurrent.ConcurrentHashMap

import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.utils.GsonUtil

class WebPayCallbackCombineHandler(@JvmField val config: PayUIKitConfig) : IWebPayCancelHandler,
    PayFailCallback {
    companion object {
        private const val TAG: String = "WebPayCallbackCombineHandler"
    }

    /**
     * Maps trace id to holder; a present entry is what lets one result for that id be posted.
     */
    @JvmField
    val finalCallbacks = ConcurrentHashMap<String, WebPayCallbackHolder>()

    override fun onDialogCancel(
        traceId: String
    ) {
        RLog.e("WebPayCallbackCombineHandler", "onDialogCancel: traceId=$traceId")
        // An empty trace id is dropped before any close-page result is built.
        if (traceId.isEmpty()) return
        notifyWebPayResult(traceId, buildClosePageResult(traceId))
    }

    /**
     * Passes the result on when a callback is still registered for the trace id.
     */
    internal fun notifyWebPayResult(traceId: String?, result: WebPayResultJsonBean) {
        RLog.e(
            TAG,
            "notifyWebPayResult: traceId=$traceId, finalCallbacks.size=" + finalCallbacks.size + ", webMessageReceiver=null"
        )
        // A null trace id cannot match any entry, so only the warning below is logged.
        if (traceId != null) {
            RLog.w(TAG, "notifyWebPayResult: ignore postMessage, webMessageReceiver miss")
            // remove reads and deletes in one atomic step, so when a cancel and a charge message
            // race for the same id, only one of them posts.
            val poppedHolder = finalCallbacks.remove(traceId)
            if (poppedHolder != null) {
                WebPayCallbackHelper.postWebPayResult(TAG, result)
            }
            if (poppedHolder == null) {
                RLog.w(
                    TAG,
                    "notifyWebPayResult: ignore onPayResult, finalCallbacks miss ctx"
                )
            }
            return
        }
        RLog.w(TAG, "notifyWebPayResult: ignore, empty trackId, result=$result")
    }

    /**
     * charge message broadcast
     */
    @JvmField
    val chargeMessageBroadcast: IAppPayServiceListener = object : IAppPayServiceListener {

        override fun onCurrencyChargeMessage(
            message: CurrencyChargeMessage
        ) {
            RLog.e(
                TAG,
                "onCurrencyChargeMessage: trackId=" + message.traceid + ", " + message
            )
            val expand: String? = message.expand
            val reqExpandParam = parseChargeExpandParam(message.reqExpand)
            RLog.e(
                "SimplePayFailCallbackProxy",
                "innerChargeResult: serverExtend=" + expand + ", reqExpandParam=" + reqExpandParam + ", message=" + message
            )

            // subCode is always 0 here; appClientExpand becomes its Gson JSON text, or an empty
            // string when the message has none.
            val result = WebPayResultJsonBean(
                trackId = message.traceid,
                code = message.status,
                subCode = 0,
                message = message.message,
                payOrderId = message.orderId,
                clientInfo = reqExpandParam.clientInfo,
                yyBussinessPenetrateMsg = reqExpandParam.yyBussinessPenetrateMsg,
                serverExtends = expand,
                appOrderId = message.appOrderId,
                appClientExpand = message.appClientExpand?.let {
                    return@let GsonUtil.gson.toJson(it)
                } ?: ""
            )
            notifyWebPayResult(
                message.traceid,
                result
            )
        }
    }
}
