/*
 * Turns an optional extension JSON string into request parameters, and builds a fixed web pay
 * result for a given pay method.
 */
package unnamed

import com.google.gson.JsonObject
import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean

object PayJsonParser {
    /**
     * 解析扩展json字段
     */
    @JvmStatic
    fun parseClientInfo(payExpandJsonStr: String?): ReqExpandParam {
        val jsonObj = JsonUtils.parseObject(JsonObject::class.java, payExpandJsonStr)
        // A string that does not parse to an object gives a ReqExpandParam with both fields null.
        return if (jsonObj != null) {
            val clientInfo = jsonObj.getAsJsonObject("clientInfo")
            // Each sub-object is re-serialized to a JSON string on its own. Gson writes a missing
            // member as the text null, and getAsJsonObject throws if the member is present but not
            // an object.
            val clientInfoJson = JsonUtils.GSON.toJson(clientInfo as Any?)
            val yyBussinessPenetrateMsg = jsonObj.getAsJsonObject("yyBussinessPenetrateMsg")

            ReqExpandParam(clientInfoJson, JsonUtils.GSON.toJson(yyBussinessPenetrateMsg as Any?))
        } else {
            ReqExpandParam(null, null)
        }
    }

    @JvmStatic
    fun createCloseResult(payMethod: String): WebPayResultJsonBean {
        // Only the pay method varies; the remaining three values are the same in every close
        // result.
        return WebPayResultJsonBean(payMethod, -1, 6666, "\u5173\u95ed\u9875\u9762")
    }
}
