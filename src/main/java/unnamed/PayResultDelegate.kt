/*
 * Passes payment results to an optional delegate and drops them when the delegate is null. Success
 * payloads are cast to MyBalanceResult, so any other non-null type throws ClassCastException.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult

class PayResultDelegate(val delegate: IResult?) : IResult {
    override fun onFail(i: Int, s: String, payCallBackBean: PayCallBackBean?) {
        delegate?.onFail(i, s, payCallBackBean)
    }

    override fun onSuccess(o: Any?, payCallBackBean: PayCallBackBean?) {
        delegate?.onSuccess(o as MyBalanceResult?, payCallBackBean)
    }
}
