/*
 * Sends form-encoded POST requests for the feedback module and reports the outcome through a
 * ResponseCall. Each call copies the parameters into a form body and tags the request with a fresh
 * random trace id, which is also logged. It then enqueues the request on a single client held in
 * the companion object, so all instances share its timeouts and settings. Results arrive
 * asynchronously through the okhttp Callback.
 */
package com.cyvonor.feedback

import android.text.TextUtils
import com.cyvonor.feedback.impl.IFeedBackHttp
import java.io.IOException
import java.nio.charset.Charset
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import tv.athena.klog.api.KLog

class FeedBackHttpImpl : IFeedBackHttp {
    private val TAG = "feedback_FeedBackHttpImpl"

    @ExperimentalStdlibApi
    override fun post(
        url: String,
        params: Map<String, String>,
        responseCall: IFeedBackHttp.ResponseCall
    ) {
        // Form fields are encoded with the platform default charset.
        val requestBodyBuilder = FormBody.Builder(Charset.defaultCharset())
        for (key in params.keys) {
            val value = params[key]
            requestBodyBuilder.add(key, value!!)
        }
        val requestBody = requestBodyBuilder.build()

        //添加traceID
        val traceID = UUID.randomUUID().toString()
        KLog.d(TAG, "X-traceid: $traceID")
        val request = Request.Builder().apply {
            url(url)
            method("POST", requestBody)
            addHeader("X-traceid", traceID)
        }.build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                var error = "upload error"
                // A null or empty exception message falls back to a generic text, and failures are
                // always reported with code -1.
                if (e.message != null && !TextUtils.isEmpty(e.message)) {
                    error = e.message!!
                }
                responseCall.onResponseError(-1, error)
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status is reported as an error with its status code. Otherwise, success
                // is reported only when a body exists, passing its full text; with no body, neither
                // callback is invoked.
                if (!response.isSuccessful) {
                    responseCall.onResponseError(response.code, response.message)
                    response.close()
                    return
                }
                val responseBody = response.body
                responseBody?.apply { responseCall.onResponseSuccess(this.string()) }
            }
        })
    }

    companion object {
        /**
         * Created once, when the companion is first used; connection failures are not retried, and
         * the overall call time is set from 30 seconds.
         */
        private val client: OkHttpClient = OkHttpClient.Builder().apply {
            protocols(Collections.unmodifiableList(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2)))
            connectTimeout(10, TimeUnit.SECONDS)
            retryOnConnectionFailure(false)
            callTimeout(30, TimeUnit.SECONDS)
        }.build()
    }
}
