/*
 * Holds the discount of a one-time offer as display text, a currency code and an amount in micros.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

@Keep
data class GoogleOneTimeDiscountAmountInfo(
    val formattedDiscountAmount: String,
    val discountAmountCurrencyCode: String,
    val discountAmountMicros: Long
)
