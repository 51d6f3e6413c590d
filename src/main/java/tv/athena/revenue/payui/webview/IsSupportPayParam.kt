/*
 * Holds nullable pay channel, pay method and callback name, preserved from shrinking by @Keep.
 */
package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

@Keep
data class IsSupportPayParam(val payChannel: String?, val payMethod: String?, val callbackMethod: String?)
