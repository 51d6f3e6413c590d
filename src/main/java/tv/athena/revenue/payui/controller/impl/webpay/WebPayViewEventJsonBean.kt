/*
 * Pairs a webContext with an event name; either may be null.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayViewEventJsonBean(
        val webContext: String?,
        val event: String?
)
