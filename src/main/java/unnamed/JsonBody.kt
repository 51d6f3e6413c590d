/*
 * Base of the JSON request bodies of the verify endpoints: toJson starts from the common device
 * and app fields of HttpParams, and subclasses add their own entries on top.
 */
package unnamed

import org.json.JSONObject

open class JsonBody {
    open fun toJson(): JSONObject = HttpParams.buildJsonParams()
}
