/*
 * Logs a web payment result under its order id and dispatches it as a WebPayResultEvent.
 */
package unnamed

import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean

object WebPayNotifier {

    @JvmStatic
    fun notifyResult(orderId: String, result: WebPayResultJsonBean) {
        Logger4.e(orderId, "webPayNotifyResult: $result")
        TaskDispatcher.dispatch(WebPayResultEvent(orderId, result))
    }

}
