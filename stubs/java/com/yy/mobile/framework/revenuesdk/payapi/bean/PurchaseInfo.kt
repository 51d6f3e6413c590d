/*
 * Stand-in for the payment SDK's purchase a pay method hands back: the store's purchase data and
 * signature, or the paying uid with the product and order ids.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

class PurchaseInfo @JvmOverloads constructor(
    @JvmField var data: String? = null,
    @JvmField var signature: String? = null,
    @JvmField var uid: Long = 0L,
    @JvmField var productId: String? = null,
    @JvmField var orderId: String? = null,
)
