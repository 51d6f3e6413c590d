/*
 * HTTP callback that logs failures and non-success status codes. Every path, including a
 * successful response after body.b(), ends by throwing NullPointerException.
 */
package unnamed

import java.io.IOException

import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

internal class DownloadCallback : Callback {
    override fun onFailure(call: Call, e: IOException?) {
        L.v("MultiDownload", "request fail")
        throw NullPointerException()
    }

    override fun onResponse(call: Call, response: Response) {
        val statusCode: Int = response.code
        if (!response.isSuccessful) {
            L.i("MultiDownload", "request fail status code = " + statusCode)
            throw NullPointerException()
        }
        // The !! throws if the response carries no body.
        val body: ResponseBody = response.body!!
        body.b()
        throw NullPointerException()
    }

}
