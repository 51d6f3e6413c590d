/*
 * Adapts OkHttp callbacks to an optional IHttpCallback, passing the body text on success and a
 * code on failure; with a null callback it only logs.
 */
package unnamed

import java.io.IOException
import okhttp3.Callback
import okhttp3.Response
import tv.athena.live.beauty.core.api.IHttpCallback

class HttpCallbackAdapter2(@JvmField val callback: IHttpCallback?) : Callback {

    override fun onFailure(call: okhttp3.Call, e: IOException) {
        LogUtil2.error("DefaultHttpRequestProvider", "onFailure: $call, ${e.message}")
        callback?.onFailed(-1)
    }

    override fun onResponse(call: okhttp3.Call, response: Response) {
        val code = response.code
        // The body is read even for error responses, and a missing body becomes the text error.
        // Transport failures report -1, while HTTP failures report the status code.
        val body = response.body?.string() ?: "error"

        LogUtil2.info("DefaultHttpRequestProvider", "onResponse: code=$code")

        if (response.isSuccessful) {
            callback?.onSuccess(body)
        } else {
            callback?.onFailed(code)
        }
    }
}
