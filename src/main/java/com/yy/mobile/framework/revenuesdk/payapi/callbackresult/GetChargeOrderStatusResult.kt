package com.yy.mobile.framework.revenuesdk.payapi.callbackresult

/**
 * 订单状态查询结果
 */
class GetChargeOrderStatusResult {
    var orderId: String? = null
    var status: Int = 0
    var finish: Boolean = false
    var message: String? = null
}
