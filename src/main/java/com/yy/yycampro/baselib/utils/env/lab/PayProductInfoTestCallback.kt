/*
 * Test implementation of the product payment callback that turns each pay SDK event into a short
 * toast plus a KLog line. Delivery failures are converted into a pay failure, so both paths share
 * one toast and log format.
 */
package com.yy.yycampro.baselib.utils.env.lab

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.utils.pay.PaySdkManagerHelper
import com.yy.yycampro.baselib.utils.pay.PayWithProductInfoCallback

import tv.athena.klog.api.KLog

class PayProductInfoTestCallback : PayWithProductInfoCallback {
    override fun onDeliverySuccess(message: CurrencyChargeMessage) {
        showToast("发货成功", false)
        KLog.i(TAG, "商品支付测试回调: onDeliverySuccess message=$message")
    }

    override fun onDeliveryFail(message: CurrencyChargeMessage) {
        // A status of 0 is replaced by -700008, so the reported code is never zero: status 0 gives
        // -700008, and status 5 gives 5.
        val code = PaySdkManagerHelper.traceSequence.let { _ ->
            message.status.let { if (it == 0) -700008 else it }
        }
        val reason = PaySdkManagerHelper.describeDeliveryFailure(message)
        // Delivery failures carry no PayCallBackBean, so the log prints orderId=null and
        // payErrorSource=null.
        onPayFail(code = code, failReason = reason, bean = null)
    }

    override fun onPayFail(code: Int, failReason: String, bean: PayCallBackBean?) {
        showToast("支付失败: $failReason", false)
        KLog.w(
            TAG,
            "商品支付测试回调: onPayFail code=$code, reason=$failReason, orderId=${bean?.orderId}, payErrorSource=${bean?.payErrorSource}"
        )
    }

    override fun onPayCancel(code: Int, cancelReason: String, bean: PayCallBackBean?) {
        showToast("用户取消支付", false)
        KLog.w(TAG, "商品支付测试回调: onPayCancel code=$code, reason=$cancelReason, orderId=${bean?.orderId}")
    }

    override fun onPayStart() {
        showToast("支付开始", false)
        KLog.i(TAG, "商品支付测试回调: onPayStart")
    }

    /**
     * Status updates are only logged, with no toast.
     */
    override fun onPayStatus(status: PurchaseStatus?, bean: PayCallBackBean?) {
        KLog.w(TAG, "商品支付测试回调: onPayStatus status=$status, orderId=${bean?.orderId}, productId=${bean?.productId}")
    }

    companion object {
        /**
         * The log tag is the helper's name rather than this class's name.
         */
        private const val TAG = "LabPayTestHelper"
    }
}
