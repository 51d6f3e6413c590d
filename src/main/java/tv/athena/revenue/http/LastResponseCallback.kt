/*
 * OkHttp callback that stores a successful response body as a string in HttpCore.lastResponse and
 * prints the stack trace of failed calls.
 */
package tv.athena.revenue.http

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback for fetching last response, with the response as a String.
 */
internal class LastResponseCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The body is read and stored before the try block, so the field is set whatever happens
        // after.
        HttpCore.lastResponse = response.body!!.string()
        try {
            throw NullPointerException()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            throw NullPointerException()
        }
    }
}
