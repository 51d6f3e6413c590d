/*
 * Wraps nullable toast content text; @Keep preserves the class and its field name.
 */
package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

@Keep
data class ToastData(
        val content: String?
)
