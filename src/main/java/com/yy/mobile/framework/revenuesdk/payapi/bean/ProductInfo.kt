/*
 * Mutable beans for a product on sale and a charge message; each field has a default (0, false or
 * null), so a partly filled object can still be read.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

/**
 * 商品信息
 */
class ProductInfo {
    /**
     * cid is held both as this Int and as cidString, and nothing here keeps the two in step.
     */
    var cid: Int = 0
    var cidString: String? = null
    var productId: String? = null
    var actionId: String? = null
    var name: String? = null
    var level: Int = 0
    var srcAmount: Double = 0.0
    /**
     * destAmount is a Long while srcAmount is a Double, so comparing or copying between them needs
     * a conversion.
     */
    var destAmount: Long = 0
    var chargeRate: Double = 0.0
    var offersType: Int = 0
    var offersRate: Int = 0
    var offersCurrencySame: Boolean = false
    var offersCurrencyType: Int = 0
    var offersCurrencyName: String? = null
    var hasAct: Boolean = false
    var expand: String? = null
    var currencyCode: String? = null
    var payChannel: String? = null
    var payMethod: String? = null
    var subChannel: String? = null
    var payType: String? = null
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
    var expand: String? = null
    var reqExpand: String? = null
    /**
     * appClientExpand is a map whose values may themselves be null.
     */
    var appClientExpand: Map<String, Any?>? = null
}
