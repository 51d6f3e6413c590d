/*
 * OkHttp callback that prints the stack trace of failed calls and closes the body of responses.
 */
package tv.athena.revenue.http

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback that closes the response body.
 */
internal class ClientCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The !! throws if the response has no body; closing it releases the response resources.
        response.body!!.close()
        val client = HttpCore.client
        throw NullPointerException()
    }
}
