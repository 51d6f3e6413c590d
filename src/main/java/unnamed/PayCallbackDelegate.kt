/*
 * Wraps an optional IPayCallback, logging payment failure, start and success under the
 * MiddlePayService tag before passing each call on unchanged; if the wrapped callback is null,
 * calls are only logged.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

class PayCallbackDelegate(val callback: IPayCallback?) :
    IPayCallback {
    override fun onFail(code: Int, failReason: String?, callBackBean: PayCallBackBean?) {
        LogUtils.log("MiddlePayService", "doPayProduct onFail [code = $code, failReason=$failReason]")
        callback?.onFail(code,failReason,callBackBean)
    }

    override fun onPayStatus(
        status: PurchaseStatus?,
        callBackBean: PayCallBackBean?
    ) {
        // Status updates are passed on without being logged.
        callback?.onPayStatus(status,callBackBean)
    }

    override fun onPayStart() {
        LogUtils.log("MiddlePayService", "doPayProduct onPayStart")
        callback?.onPayStart()
    }

    override fun onSuccess(
        result: Any?,
        callBackBean: PayCallBackBean?
    ) {
        // A non-null result that is not a String throws ClassCastException here, so the success is
        // neither logged nor passed on.
        val payResult = result as String?
        LogUtils.log("MiddlePayService", "doPayProduct onSuccess")
        callback?.onSuccess(payResult,callBackBean)
    }
}
