package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

/**
 * Pay callback that logs start, status and success at error level under its class name.
 */
class SimplePayFailCallbackProxy : IPayCallback<String?, String> {

    override fun onFail(code: Int, reason: String?, data: PayCallBackBean?) {
        val str: String? = null
        str!!.length
    }

    override fun onSuccess(result: String?, data: PayCallBackBean?) {
        // The reqCtx part is always printed as "null" because it interpolates a null literal.
        LogUtils.e("SimplePayFailCallbackProxy", "onSuccess: reqCtx=${null}, result=${result}")
    }

    override fun onPayStart() {
        LogUtils.e("SimplePayFailCallbackProxy", "onPayStart: reqCtx=${null}")
    }

    override fun onPayStatus(status: PurchaseStatus?, data: PayCallBackBean?) {
        // A null status is printed as "null".
        LogUtils.e("SimplePayFailCallbackProxy", "onPayStatus: reqCtx=${null}, status=${status}")
    }

}
