/*
 * Handles the outcome of a POST sent through a sender adapter. On failure it asks the adapter for
 * a domain after the one just used. It resends the same app id, channel, seq, data and request
 * type there, unless the call was canceled or no domain is returned. If no resend happens, or the
 * resend throws, it reports error code -500101 through RevenueDataParser. On success it stores the
 * body in HttpCore.lastResponse and hands it to the adapter's onSuccess.
 */
package tv.athena.revenue.http

import android.text.TextUtils
import android.util.Log

import com.yy.mobile.framework.revenuesdk.baseapi.data.RevenueDataParser
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import tv.athena.revenue.http.callback.HttpDataCallBack

/**
 * Callback of a POST request; on failure retries on the next domain if one is left.
 */
internal class PostCallback(
    private val seq: String,
    private val callback: HttpDataCallBack,
    request: Request
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        val isCanceled = call.isCanceled()
        RLog.error("HttpCore", "enqueuePost: onFailure: seq=$seq, isCanceled=$isCanceled, msg=" + e.message)
        // The cast throws ClassCastException for any other HttpDataCallBack, so callers must pass
        // an HttpDataSenderAdapter1.
        val senderCallback = callback as HttpDataSenderAdapter1
        val messageRequest = senderCallback.request
        RLog.error(
            "HttpDataSenderAdapter",
            "sendByHttpPost onFail seq:" + senderCallback.seq + " exception: " + e.message + " isCanceled:" +
                isCanceled + " cmd:" + messageRequest.cmd
        )
        val adapter = senderCallback.adapter
        // Derived from the domain this attempt used. Repeated failures step through whatever
        // domains the adapter returns until it gives null or an empty string.
        val retryDomain = adapter.getRetryDomain(senderCallback.domain)
        // TextUtils.isEmpty treats both null and "" as empty. A canceled call is never resent.
        if (!isCanceled && !TextUtils.isEmpty(retryDomain)) {
            try {
                RLog.info("HttpDataSenderAdapter", "Retry by next domain: $retryDomain")
                adapter.sendByHttpPost(
                    retryDomain,
                    senderCallback.appId,
                    senderCallback.usedChannel,
                    senderCallback.seq,
                    senderCallback.data,
                    senderCallback.reqType
                )
                // Returning skips onRequestError, so a resend that was sent without throwing
                // reports no error here.
                return
            } catch (retryError: Exception) {
                RLog.error(
                    "HttpDataSenderAdapter",
                    "Retry error, dispatch onRequestError(), " + Log.getStackTraceString(retryError)
                )
            }
        }
        // Reached when the call was canceled, no retry domain was left, or the resend threw.
        RevenueDataParser.INSTANCE.onRequestError(
            senderCallback.appId,
            senderCallback.usedChannel,
            senderCallback.seq,
            messageRequest.cmd,
            -500101,
            "\u670d\u52a1\u8bf7\u6c42\u5931\u8d25message: -500101"
        )
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val localSeq = seq
        // The body is read once into a local, because string() consumes it. That same text is
        // stored and also passed to onSuccess.
        val localRes = response.body!!.string()
        HttpCore.lastResponse = localRes
        try {
            val senderCallback = callback as HttpDataSenderAdapter1
            // Exceptions from the cast or from onSuccess are caught and logged, so they do not
            // escape to OkHttp.
            senderCallback.adapter.onSuccess(
                senderCallback.appId,
                senderCallback.usedChannel,
                senderCallback.seq,
                senderCallback.reqType,
                localRes,
                senderCallback.request
            )
            RLog.debug("HttpCore", "enqueuePost: onResponse:  seq=$localSeq, res=${HttpCore.lastResponse}")
        } catch (throwable: Exception) {
            RLog.error("HttpCore", "enqueuePost: onResponse:  seq=" + localSeq + ", callback error" + throwable.message)
            throwable.printStackTrace()
        }
    }
}
