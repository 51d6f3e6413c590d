/*
 * Builds a javascript: URL that calls the named method. For example, ("f", null) gives
 * javascript:f("") and ("f", "1") gives javascript:f(1).
 */
package unnamed

object JsScriptBuilder {

    fun buildJsCall(h5Method: String?, params: String?): String {
        return if (params != null) {
            "javascript:$h5Method($params)"
        } else {
            "javascript:$h5Method(\"\")"
        }
    }

}
