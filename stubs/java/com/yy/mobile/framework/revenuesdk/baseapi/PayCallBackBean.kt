/*
 * Stand-in for the payment SDK's details attached to a pay result. orderId and payErrorSource are
 * read both as properties and through their getters, so each has an explicit getter function.
 */
package com.yy.mobile.framework.revenuesdk.baseapi

class PayCallBackBean(
    orderId: String? = null,
    val productId: String? = null,
    var purchaseData: String? = null,
    val amount: Long = 0L,
    val payChannel: String? = null,
    val payMethod: String? = null,
    val traceId: String? = null,
    val appOrderId: String? = null,
    val expand: String? = null,
    val currencyType: String? = null,
    val message: String? = null,
    val extra: String? = null,
    errorSource: PayErrorSource? = null,
) {
    @get:JvmName("orderIdValue")
    val orderId: String? = orderId

    @get:JvmName("payErrorSourceValue")
    val payErrorSource: PayErrorSource? = errorSource

    fun getOrderId(): String? = orderId

    fun getPayErrorSource(): PayErrorSource? = payErrorSource

    override fun toString(): String =
        "PayCallBackBean(orderId=$orderId, productId=$productId, amount=$amount, payChannel=$payChannel, " +
            "payMethod=$payMethod, traceId=$traceId, message=$message, errorSource=$payErrorSource)"
}
