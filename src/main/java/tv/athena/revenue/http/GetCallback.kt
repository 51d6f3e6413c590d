/*
 * OkHttp callback for GET requests. Failures are logged under the HttpCore tag, and a successful
 * body is read into the shared HttpCore.lastResponse.
 */
package tv.athena.revenue.http

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback of a GET request, keeps the response body in [HttpCore.lastResponse].
 */
internal class GetCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        RLog.error("HttpCore", "HttpCore -- enqueueGet--onFailure:" + e.message)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body into memory and consumes it. Every completed request
        // overwrites this shared field, so it holds the body of whichever request finished last.
        HttpCore.lastResponse = response.body!!.string()
        try {
            throw NullPointerException()
        } catch (e: Exception) {
            e.printStackTrace()
            RLog.error("HttpCore", "HttpCore -- enqueueGet--onFailure:" + e.message)
        }
    }
}
