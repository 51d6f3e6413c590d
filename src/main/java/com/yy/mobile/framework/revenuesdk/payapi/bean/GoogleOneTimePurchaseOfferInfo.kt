/*
 * Describes one purchase option or offer of a one-time product, with its token, its price and an
 * optional discount, quantity limit and valid time window. offerTags defaults to an empty list,
 * and the trailing extras default to null.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

@Keep
data class GoogleOneTimePurchaseOfferInfo @JvmOverloads constructor(
    val purchaseOptionId: String?,
    val offerId: String?,
    val offerTags: List<String> = emptyList(),
    val oneTimeOfferToken: String?,
    val formattedPrice: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long,
    val fullPriceMicros: Long? = null,
    val discountPercentage: Int? = null,
    val discountAmount: GoogleOneTimeDiscountAmountInfo? = null,
    val limitedQuantityInfo: GoogleOneTimeLimitedQuantityInfo? = null,
    val validTimeWindow: GoogleOneTimeValidTimeWindowInfo? = null
)
