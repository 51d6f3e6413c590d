/*
 * Immutable description of one purchasable Google Play product, with its subscription and one-time
 * offers attached as lists.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

import kotlin.jvm.JvmOverloads

@Keep
data class GoogleSkuDetailInfo @JvmOverloads constructor(
    val productId: String,
    val type: String,
    val title: String,
    val description: String,
    val formattedPrice: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long,
    val subscriptionOffers: List<GoogleSubscriptionOfferInfo> = emptyList(),
    val oneTimePurchaseOffers: List<GoogleOneTimePurchaseOfferInfo> = emptyList(),
)
