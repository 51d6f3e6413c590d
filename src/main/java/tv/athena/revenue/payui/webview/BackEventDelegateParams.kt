/*
 * Holds a nullable hook flag and callback name; @Keep stops shrinkers renaming them.
 */
package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

@Keep
data class BackEventDelegateParams(val isHook: Int?, val callbackMethod: String?)
