package com.yy.mobile.framework.revenuesdk.payapi.bean

/**
 * 商品信息
 */
class ProductInfo {
    var cid: Int = 0
    var cidString: String? = null
    var productId: String? = null
    var actionId: String? = null
    var name: String? = null
    var level: Int = 0
    var srcAmount: Double = 0.0
}

/**
 * 到账（发货）消息：status 0 成功，1 失败
 */
class CurrencyChargeMessage {
    var status: Int = 0
    var message: String? = null
    var finish: Boolean = false
    var orderId: String? = null
    var appOrderId: String? = null
    var traceid: String? = null
}
