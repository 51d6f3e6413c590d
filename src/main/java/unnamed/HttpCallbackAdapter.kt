/*
 * Adapts an HTTP callback to IHttpCallback. An IOException becomes onFailed(-1), a successful
 * response passes its body text to onSuccess, and any other response passes its status code to
 * onFailed.
 */
package unnamed

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import tv.athena.live.beauty.core.api.IHttpCallback

class HttpCallbackAdapter(private val callback: IHttpCallback?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtil2.logError("DefaultHttpRequestProvider", "onFailure: $call, ${e.message}")
        callback?.onFailed(-1)
    }

    override fun onResponse(call: Call, response: Response) {
        val responseCode = response.code
        // The body is read fully here, once. A null body becomes the text "error".
        val responseText = response.body?.string() ?: "error"
        LogUtil2.logInfo("DefaultHttpRequestProvider", "onResponse: code=$responseCode")

        if (response.isSuccessful) {
            callback?.onSuccess(responseText)
        } else {
            callback?.onFailed(responseCode)
        }
    }
}
