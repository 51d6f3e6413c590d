/*
 * OkHttp callback that reads and drops a successful response body. It prints stack traces for
 * failed calls and for exceptions caught while handling the response.
 */
package tv.athena.revenue.http

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback for discarding response.
 */
internal class ResponseDiscardCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        try {
            // Reading the body to the end and ignoring the text consumes and closes it.
            response.body!!.string()
            throw NullPointerException()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }
}
