/*
 * Wraps one nullable callback method name, kept intact through code shrinking by @Keep.
 */
package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

@Keep
data class CallbackMethod(val callbackMethod: String?)
