/*
 * Module-internal immutable value holding an integer code and optional message.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
internal data class WebPageCloseMessage(
    val code: Int,
    val msg: String?
)
