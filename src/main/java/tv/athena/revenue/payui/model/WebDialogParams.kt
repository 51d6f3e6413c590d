/*
 * Turns a JS parameter string into WebDialogParams, wrapping old-protocol JSON as the paramString
 * of serialized WebDialogOptions.
 */
package tv.athena.revenue.payui.model

import tv.athena.revenue.payui.utils.GsonUtil

fun toWebDialogParams(jsParam: String): WebDialogParams {
    // Treated as old protocol only when "sdkParam" is absent and Gson parsing succeeds; a parse
    // error returns null and takes the else branch.
    return if (!jsParam.contains("sdkParam") && GsonUtil.parseObject(OpenWebDialogParamOld::class.java, jsParam) as OpenWebDialogParamOld? != null) {
        //旧协议适配
        val options = WebDialogOptions()
        options.url = null
        options.paramString = jsParam
        WebDialogParams(GsonUtil.gson.toJson(options))
    } else {
        WebDialogParams(jsParam)
    }
}
