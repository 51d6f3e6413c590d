/*
 * Routes web-pay outcomes by trace id. A dialog cancel becomes a close result through
 * PayJsonParser. notifyWebPayResult takes the pending entry for that id out of finalCallbacks and
 * notifies only when an entry was present.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean
import tv.athena.revenue.payui.model.PayUIKitConfig

class WebPayCallbackCombineHandler(val mPayUIKitConfig: PayUIKitConfig) : DialogCancelCallback, WebPayReceiver {

    val finalCallbacks = ConcurrentHashMap<String, WebPayFinalCallback>()

    val jsBridge = WebPayChargeCallbackHandler(this)

    override fun onDialogCancel(traceId: String) {
        LogUtils.e(TAG, "onDialogCancel: traceId=$traceId")
        // An empty trace id is dropped here without any notification.
        if (traceId.isNotEmpty()) {
            val payResult = PayJsonParser.createCloseResult(traceId)
            notifyWebPayResult(traceId, payResult)
        }
    }

    fun notifyWebPayResult(traceId: String?, payResult: WebPayResultJsonBean?) {
        LogUtils.e(TAG, "notifyWebPayResult: traceId=$traceId, finalCallbacks.size=${finalCallbacks.size}, webMessageReceiver=null")
        traceId?.also { id ->
            LogUtils.w(TAG, "notifyWebPayResult: ignore postMessage, webMessageReceiver miss")
            // Removal makes each trace id fire at most once. A second result for the same id finds
            // nothing and only logs.
            val finalCallback = finalCallbacks.remove(id)
            finalCallback?.let {
                // The stored callback itself is not invoked here. Its presence only gates the
                // WebPayNotifier call that carries payResult.
                WebPayNotifier.notifyResult(TAG, payResult)
            }
            if (finalCallback == null) {
                LogUtils.w(TAG, "notifyWebPayResult: ignore onPayResult, finalCallbacks miss ctx")
            }
        } ?: LogUtils.w(TAG, "notifyWebPayResult: ignore, empty trackId, result=$payResult")
    }

    companion object {
        private const val TAG = "WebPayCallbackCombineHandler"
    }
}
