/*
 * Forwards result callbacks to an optional delegate, casting a success result to ProductListResult
 * first. When the delegate is null, both calls do nothing.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult

class ProductCallbackDelegate(
    private val delegate: IResult?
) : IResult {
    override fun onSuccess(result: Any?, payCallBackBean: PayCallBackBean?) {
        // The nullable cast lets a null result through but throws for a non-null result of any
        // other type.
        delegate?.onSuccess(result as ProductListResult?, payCallBackBean)
    }

    override fun onFail(errMsg: Int, errorMessage: String, payCallBackBean: PayCallBackBean?) {
        delegate?.onFail(errMsg, errorMessage, payCallBackBean)
    }
}
