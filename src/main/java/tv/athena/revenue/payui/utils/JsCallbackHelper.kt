/*
 * Builds a javascript: URL that calls the named function with param, or with an empty string when
 * param is null.
 */
package tv.athena.revenue.payui.utils

object JsCallbackHelper {
    
    /**
     * 构建JS回调脚本
     */
    fun buildCallbackScript(functionName: String?, param: String?): String {
        // param is inserted verbatim, so it must already be a valid JS expression such as JSON
        // text.
        return param?.let {
            "javascript:$functionName($it)"
        } ?: run {
            "javascript:$functionName(\"\")"
        }
    }
}
