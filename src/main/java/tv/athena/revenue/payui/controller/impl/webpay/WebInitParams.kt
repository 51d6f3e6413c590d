/*
 * Immutable value pairing a currency type with an optional extend string.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebInitParams(
    val currencyType: Int,
    val extend: String?
)
