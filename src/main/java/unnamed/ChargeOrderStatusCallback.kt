/*
 * Adapts the pay SDK's callback-style IResult to a suspended coroutine. A success resumes the
 * continuation with the charge-order status, and a failure resumes it with null. Each outcome is
 * logged with the order id. The continuation comes from the suspending caller, and only the first
 * callback while it is still active resumes it.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.GetChargeOrderStatusResult

import kotlinx.coroutines.CancellableContinuation

import tv.athena.klog.api.KLog

internal class ChargeOrderStatusCallback(
    private val orderId: String,
    private val continuation: CancellableContinuation<GetChargeOrderStatusResult?>
) : IResult {

    /**
     * Failures do not throw into the coroutine. The caller receives null, so the code and reason
     * are visible only in the log.
     */
    override fun onFail(code: Int, reason: String?, data: PayCallBackBean?) {
        KLog.e("PaySdkManager", "queryChargeOrderStatus: onFail: orderId=$orderId, code=$code, reason=$reason")
        // Resuming a continuation that has already resumed throws IllegalStateException. This
        // check also skips cancelled coroutines.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(null))
        }
    }

    override fun onSuccess(result: Any?, data: PayCallBackBean?) {
        // A result of any other type throws ClassCastException here, and a null result resumes the
        // caller with null.
        val data = result as GetChargeOrderStatusResult?
        KLog.i("PaySdkManager", "queryChargeOrderStatus: onSuccess: orderId=$orderId, result=$data")
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(data))
        }
    }
}
