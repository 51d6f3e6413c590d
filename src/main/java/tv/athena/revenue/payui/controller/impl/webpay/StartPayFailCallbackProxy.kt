/*
 * Implements the pay callback for plain string results without keeping any state. Start, status
 * and success are only logged at error level and are never passed on.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

class StartPayFailCallbackProxy : IPayCallback<String> {

    override fun onPayStart() {
        RLog.e("SimplePayFailCallbackProxy", "onPayStart: reqCtx=null")
    }

    override fun onPayStatus(
        status: PurchaseStatus,
        clientConfig: PayCallBackBean?,
    ) {
        RLog.e("SimplePayFailCallbackProxy", "onPayStatus: reqCtx=null, status=$status")
    }

    override fun onFail(code: Int, message: String, clientConfig: PayCallBackBean?) {
        throw NullPointerException()
    }

    /**
     * Success carries just a string, which is logged and then dropped.
     */
    override fun onSuccess(result: String, clientConfig: PayCallBackBean?) {
        RLog.e("SimplePayFailCallbackProxy", "onSuccess: reqCtx=null, result=$result")
    }
}
