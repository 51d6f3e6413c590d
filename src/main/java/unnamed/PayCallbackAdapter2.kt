/*
 * Implements every IPayCallback method as a final no-op, so subclasses cannot override these
 * callbacks and every payment event is dropped.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

abstract class PayCallbackAdapter2<T> : IPayCallback<T>{
    final override fun onPayStart() {}

    final override fun onSuccess(t: T?, extend: PayCallBackBean?) {
    }

    final override fun onPayStatus(
        purchaseStatus: PurchaseStatus?,
        extend: PayCallBackBean?
    ) {
    }

    final override fun onFail(resultCode: Int, msg: String?, extend: PayCallBackBean?) {}
}
