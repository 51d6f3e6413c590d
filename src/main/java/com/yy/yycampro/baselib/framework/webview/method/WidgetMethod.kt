/*
 * Lets a web page switch the capture mode of the screen hosting it. The method reads "mode" from
 * the JSON request and takes the host object from uiJsParam's webViewHolder. It calls
 * updateCaptureMode on that host through IWebViewSupportMethod. The same ResultData JSON then goes
 * to the callback and is returned, with code -1 if parsing or the cast fails.
 */
package com.yy.yycampro.baselib.framework.webview.method

import android.content.Context

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.IWebViewSupportMethod
import com.yy.yycampro.baselib.framework.webview.UiJsParam

import org.json.JSONObject

import tv.athena.klog.api.KLog

import unnamed.CommonHelpers
import unnamed.GsonUtils3
import unnamed.TextUtils2

class WidgetMethod {

    private val TAG = "JsMethod-WidgetMethod"

    @JsMethod
    fun updateCaptureMode(@Param param: String, @Param context: Context?, @Param callback: IApiModule.JsCallback?, @Param uiJsParam: UiJsParam?): String {
        var data = CommonHelpers.newResultData(param)
        try {
            KLog.i(TAG, "updateCaptureMode param:$param")
            val jsonObject = JSONObject(param)
            // A missing "mode" is forwarded as an empty string rather than skipped.
            val mode = jsonObject.optString("mode", "")
            uiJsParam?.webViewHolder?.let {
                // If the holder contains a type other than IWebViewSupportMethod, the cast throws
                // and the result code becomes -1. A null holder or null content skips the call
                // silently.
                val fragment = it.get() as IWebViewSupportMethod?
                fragment?.let { fragment ->
                    fragment.updateCaptureMode(mode)
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, e.toString())
            data.code = -1
        }
        val resultJson = GsonUtils3.toJson(data)
        callback?.let { TextUtils2.invokeCallbackConcat("'", resultJson, "'", it) }
        return resultJson
    }

}
