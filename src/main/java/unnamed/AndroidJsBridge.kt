/*
 * JavascriptApi implementation that exposes invoke to page script and logs when interfaces are
 * added and removed by name. A failed invoke is turned into a JSON result rather than thrown back
 * into the WebView.
 */
package unnamed

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.yy.mobile.js.webapi.JavascriptApi
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog

internal open class AndroidJsBridge : JavascriptApi {

    /**
     * Marked final, so subclasses of this open class cannot change how interfaces are created and
     * released.
     */
    final override fun create() {
        KLog.i(TAG, "addJavascriptInterface: AndroidJSInterfaceV2")
        TODO()
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    fun invoke(
        module: String,
        name: String,
        parameters: String,
        callback: String?,
    ): String {
        try {
            KLog.i(
                TAG,
                "invoke module = $module, name = $name, param = $parameters"
            )
            TODO()
        } catch (e: Throwable) {
            KLog.e(
                TAG,
                "invoke module = " + module + ", name = " + name + ", parameters = " + parameters + ", error happen e = " + e,
                e
            )
            return Gson().toJson(ResultData(-1))
        }
    }

    final override fun addApiModule(module: IApiModule) {
        TODO()
    }

    final override fun release() {
        TODO()
    }

    final override fun removeApiModule(moduleName: String) {
        TODO()
    }

    /**
     * The whole list is logged once, then each name is handled in list order.
     */
    final override fun create(names: List<String>) {
        KLog.i(TAG, "addJavascriptInterface: $names")
        for (name in names) {
            TODO()
        }
    }

    /**
     * Mirrors create(names): it logs the names being removed, then visits each one in order.
     */
    final override fun release(names: List<String>) {
        KLog.i(TAG, "removeJavascriptInterface: $names")
        for (name in names) {
            TODO()
        }
        TODO()
    }

    /**
     * A single tag groups every log line from this bridge.
     */
    companion object {
        private const val TAG = "JavascriptInterface"
    }
}
