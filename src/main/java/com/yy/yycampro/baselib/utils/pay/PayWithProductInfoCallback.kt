package com.yy.yycampro.baselib.utils.pay

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

/**
 * 商品支付流程回调
 */
interface PayWithProductInfoCallback {

    /**
     * 发货成功回调
     *
     * @param message 发货回调对象
     */
    fun onDeliverySuccess(message: CurrencyChargeMessage)

    /**
     * 发货失败回调
     *
     * @param message 发货回调对象
     */
    fun onDeliveryFail(message: CurrencyChargeMessage)

    /**
     * 支付失败回调
     *
     * @param code 错误码
     * @param failReason 错误原因
     * @param bean 失败回调中的支付业务对象,可能为 `null`
     */
    fun onPayFail(code: Int, failReason: String, bean: PayCallBackBean?)

    /**
     * 支付取消回调
     *
     * @param code 错误码
     * @param cancelReason 取消原因
     * @param bean 取消回调中的支付业务对象,可能为 `null`
     */
    fun onPayCancel(code: Int, cancelReason: String, bean: PayCallBackBean?)

    /**
     * 支付流程启动回调
     */
    fun onPayStart()

    /**
     * 支付状态回调
     *
     * <p>默认实现为空,上层可按需订阅。
     *
     * @param status 当前支付状态,可能为 `null`
     * @param bean 上下文数据,可能为 `null`
     */
    fun onPayStatus(status: PurchaseStatus?, bean: PayCallBackBean?) {}
}
