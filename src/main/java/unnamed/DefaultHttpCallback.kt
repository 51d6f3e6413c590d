/*
 * Adapts an HTTP callback to IHttpCallback; failures are only logged, and every response, whatever
 * its status code, is passed on as a body string.
 */
package unnamed

import java.io.IOException
import okhttp3.Call

import okhttp3.Callback
import okhttp3.Response

import tv.athena.live.beauty.core.api.IHttpCallback

internal class DefaultHttpCallback(val callback: IHttpCallback?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtil2.logError("DefaultHttpRequestProvider", "onFailure: $call, ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val code = response.code
        // A missing body becomes the text error.
        val body = response.body?.string() ?: "error"
        LogUtil2.logInfo("DefaultHttpRequestProvider", "onResponse: code=$code")
        callback?.onSuccess(body)
    }
}
