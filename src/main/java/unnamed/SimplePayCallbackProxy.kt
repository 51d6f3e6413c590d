/*
 * A pay callback that logs success, status and start events at error level under one tag. It holds
 * no request context, which its log messages show as null.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

class SimplePayCallbackProxy : IPayCallback<CurrencyChargeMessage> {
    override fun onSuccess(
        result: CurrencyChargeMessage?,
        bean: PayCallBackBean?
    ) {
        // The callback bean is ignored, and only the result's text is logged.
        Logger4.e("SimplePayFailCallbackProxy", "onSuccess: reqCtx=null, $result")
    }

    override fun onFail(
        what: Int,
        msg: String?,
        bean: PayCallBackBean?
    ) {
        throw NullPointerException()
    }

    override fun onPayStatus(
        status: PurchaseStatus?,
        bean: PayCallBackBean?
    ) {
        // A null status is logged as null.
        Logger4.e("SimplePayFailCallbackProxy", "onPayStatus: reqCtx=null, status=$status")
    }

    override fun onPayStart() {
        Logger4.e("SimplePayFailCallbackProxy", "onPayStart: reqCtx=null")
    }
}
