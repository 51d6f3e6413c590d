/*
 * Pay callback that logs each payment stage under one tag and shows a toast on cancel, failure,
 * delivery and start.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.yycampro.baselib.utils.ext.showToast
import tv.athena.klog.api.KLog

class LabPayCallback : PayCallback {
    override fun onPayCancel(code: Int, reason: String, data: PayCallBackBean?) {
        "".showToast(false)
        // The order id is read through a null-safe call, so a missing bean logs "null" instead of
        // throwing.
        val msg = "$code, reason=$reason, orderId=${data?.orderId}"
        KLog.i("LabPayTestHelper", msg)
    }

    override fun onPayFail(code: Int, reason: String, data: PayCallBackBean?) {
        ("" + reason).showToast(false)
        // Failures are logged at warning level, and they also record where the error came from.
        val msg = "$code, reason=$reason, orderId=${data?.orderId}, payErrorSource=${data?.payErrorSource}"
        KLog.w("LabPayTestHelper", msg)
    }

    override fun onDeliverySuccess(msg: CurrencyChargeMessage) {
        "".showToast(false)
        val msg = "$msg"
        KLog.i("LabPayTestHelper", msg)
    }

    /**
     * Status updates only log, without a toast.
     */
    override fun onPayStatus(status: PurchaseStatus, data: PayCallBackBean?) {
        val msg = "$status, orderId=${data?.orderId}, productId=${data?.productId}"
        KLog.i("LabPayTestHelper", msg)
    }

    override fun onPayStart() {
        "".showToast(false)
        val msg = ""
        KLog.i("LabPayTestHelper", msg)
    }
}
