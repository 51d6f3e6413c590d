/*
 * Stand-in for the payment SDK's base of a wallet pay method (WeChat, Alipay): by default a method
 * is unsupported and every payment fails as not supported.
 */
package com.yy.mobile.framework.revenuesdk.payapi.payservice

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo

open class DebugPerformancePanelController {
    open fun isSupported(act: Activity?): Boolean = false

    open fun requestPay(
        act: Activity?,
        uid: Long,
        productId: String?,
        payload: String?,
        internalOrder: Boolean,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        callback?.onFail(PayStatus.NOT_SUPPORTED.code, "pay method not supported", null)
    }

    open fun payInterceptorWithUrl(act: Activity?, url: String?, b: IPayCallback<PurchaseInfo>?): Boolean = false

    open fun onWxPayResult(code: Int, msg: String?) {}
}
