/*
 * Immutable snapshot of one Google Play purchase, with no behaviour beyond data-class equality,
 * copying and string form.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

@Keep
data class GooglePurchaseItem(
    val productIds: List<String>,
    val orderId: String,
    val purchaseToken: String,
    val purchaseState: Int,
    val purchaseTime: Long,
    val quantity: Int,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean,
    val originalJson: String,
    val signature: String,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?,
)
