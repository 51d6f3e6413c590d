/*
 * Carries a payment status, message and order id for one webContext.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayStatusJsonBean(
        val webContext: String?,
        val status: Int?,
        val message: String?,
        val orderId: String?
)
