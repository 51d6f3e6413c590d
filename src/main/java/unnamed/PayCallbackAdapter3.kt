/*
 * Connects the pay SDK's callbacks for one purchase, keyed by traceId, to the app's PayCallback.
 * Start records the start time and product id in PayManagerHelper maps and reports a start metric.
 * Fail removes the pending callback, reports the result, separating cancel from other failures,
 * and forwards it. Success only logs; status updates are logged and forwarded.
 */
package unnamed

import android.os.SystemClock
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus
import tv.athena.klog.api.KLog

class PayCallbackAdapter3(
    val traceId: String,
    val productId: String,
    val callback: PayCallback
) : IPayCallback<String> {

    override fun onPayStart() {
        FormatHelper.logWithValue("payWithProductInfo onPayStart: traceId=", traceId, "PaySdkManagerHelper")
        // elapsedRealtime is monotonic and ignores wall-clock changes, so durations measured from
        // this time stay valid.
        PayManagerHelper.payStartTimes[traceId] = SystemClock.elapsedRealtime()
        PayManagerHelper.productIds[traceId] = productId
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6, "memb/purchase/order/start", 0L, null,
            hashMapOf("purchaseID" to traceId, "source" to "payButton")
        )
        callback.onPayStart()
    }

    override fun onFail(code: Int, message: String?, result: PayCallBackBean?) {
        // A null or blank message is replaced with a fixed fallback before it is logged and
        // forwarded.
        val errorMsg = if (message.isNullOrBlank()) "支付失败" else message
        val orderId = result?.getOrderId()
        val payErrorSource = result?.getPayErrorSource()
        val trace = traceId
        KLog.w("PaySdkManagerHelper", "payWithProductInfo onFail: traceId=$trace, code=$code, reason=$errorMsg, orderId=$orderId, payErrorSource=$payErrorSource")
        // Removed before the cancel check, so both cancel and other failures drop the pending
        // entry.
        PayManagerHelper.pendingPayCallbacks.remove(trace)
        if (code == PayStatus.CANCEL.getCode()) {
            // A cancel is reported with result "-2" and no extras; other failures report the code
            // twice, tagged with domain "pay".
            PayManagerHelper.reportPurchaseResult(trace, "-2", code.toString(), emptyMap())
            callback.onPayCancel(code, errorMsg, result)
            return
        }
        PayManagerHelper.reportPurchaseResult(trace, code.toString(), code.toString(),
            mapOf("errorDomain" to "pay", "errorCode" to code.toString()))
        callback.onPayFail(code, errorMsg, result)
    }

    override fun onSuccess(data: String?, result: PayCallBackBean?) {
        val orderId = result?.getOrderId()
        // Only logs the order id; no PayCallback method is called here.
        LogFormatHelper.logWithTwoValues("payWithProductInfo third-party success: traceId=", traceId, ", orderId=", orderId, "PaySdkManagerHelper")
    }

    override fun onPayStatus(status: PurchaseStatus?, result: PayCallBackBean?) {
        val orderId = result?.getOrderId()
        FormatHelper.appendAndLog(
            StringBuilder("payWithProductInfo onPayStatus: traceId=").append(traceId).append(", status=").append(status)
                .append(", orderId="),
            orderId, "PaySdkManagerHelper"
        )
        // The status and result are forwarded unchanged after logging.
        callback.onPayStatus(status, result)
    }
}
