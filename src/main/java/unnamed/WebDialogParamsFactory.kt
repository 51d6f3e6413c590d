/*
 * Builds WebDialogParams from a parameter string. A string that contains sdkParam, or that does
 * not parse as WebParamsModel, passes through unchanged. Any other string is wrapped in
 * WebDialogOptions with a null url and serialized to JSON.
 */
package unnamed

import tv.athena.revenue.payui.model.WebDialogOptions
import tv.athena.revenue.payui.model.WebDialogParams

object WebDialogParamsFactory {
    fun fromParamString(paramString: String): WebDialogParams {
        if (paramString.contains("sdkParam") || JsonUtils3.parseObject(
                WebParamsModel::class.java,
                paramString
            ) == null
        ) {
            return WebDialogParams(paramString)
        }
        val webOptionsModel = WebDialogOptions()
        webOptionsModel.url = null
        webOptionsModel.paramString = paramString
        return WebDialogParams(JsonUtils3.GSON.toJson(webOptionsModel))
    }
}
