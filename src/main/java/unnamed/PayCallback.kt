/*
 * Payment outcome callbacks in which start and status updates are optional, a cancellation
 * defaults to a failure, and a delivery query timeout becomes a failure with a described reason.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

interface PayCallback {

    fun onPayStart() {}

    fun onPayStatus(status: PurchaseStatus, message: PayCallBackBean?) {}

    fun onDeliverySuccess(result: CurrencyChargeMessage)

    fun onPayFail(status: Int, msg: String, message: PayCallBackBean?)

    fun onPayCancel(status: Int, msg: String, message: PayCallBackBean?) {
        onPayFail(status, message = message, msg = msg)
    }

    fun onDeliveryQueryTimeout(result: CurrencyChargeMessage) {
        val reason = describeDeliveryFailure(result)
        // A status of 0 is reported as -700008, so this failure never carries 0; any other status
        // passes through unchanged.
        onPayFail(
            status = if (result.status == 0) -700008 else result.status,
            msg = reason,
            message = null
        )
    }
}

/** Reason text of a delivery whose status query timed out: the SDK status and the order id. */
internal fun describeDeliveryFailure(result: CurrencyChargeMessage): String =
    "delivery query timeout, status=${result.status}, orderId=${result.orderId}"
