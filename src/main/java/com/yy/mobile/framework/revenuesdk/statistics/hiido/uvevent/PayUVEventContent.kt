/*
 * Carries one payment event's values as nullable, mutable properties on an AbstractHiidoContent
 * subclass; every property stays null until a caller assigns it.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uvevent

import com.yy.mobile.framework.revenuesdk.statistics.hiido.AbstractHiidoContent
import com.yy.mobile.framework.revenuesdk.statistics.hiido.BaseHiidoContent

class PayUVEventContent : AbstractHiidoContent() {
    @JvmField
    var baseContent: BaseHiidoContent? = null
    @JvmField
    var payType: String? = null
    @JvmField
    var orderId: String? = null
    @JvmField
    var productId: String? = null
    @JvmField
    var amount: String? = null
    @JvmField
    var currency: String? = null
    @JvmField
    var channel: String? = null

    companion object

    class ProductEventBuilder {

    }
}
