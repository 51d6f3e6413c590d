/*
 * Forwards pay callbacks to an optional delegate and does nothing when the delegate is null.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.BannerConfigResult

/**
 * 内部代理类
 */
class DelegatingBannerResult(
    val delegate: IResult?
) : IResult {
    override fun onFail(i: Int, s: String, payCallBackBean: PayCallBackBean?) {
        delegate?.onFail(i, s, payCallBackBean)
    }

    override fun onSuccess(`object`: Any?, payCallBackBean: PayCallBackBean?) {
        // A null object passes through as null; a non-null object of another type throws
        // ClassCastException here.
        val cfg = `object` as BannerConfigResult?
        delegate?.onSuccess(cfg, payCallBackBean)
    }
}
