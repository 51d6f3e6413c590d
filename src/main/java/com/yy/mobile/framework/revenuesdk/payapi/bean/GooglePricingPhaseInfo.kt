/*
 * Immutable value holder for one subscription pricing phase; values are stored as given, without
 * validation.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

@Keep
data class GooglePricingPhaseInfo(
    val formattedPrice: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long,
    val billingPeriod: String,
    val billingCycleCount: Int,
    val recurrenceMode: Int,
)
