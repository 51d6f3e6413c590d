/*
 * Sends HTTP requests through the Cronet engine's HttpURLConnection and hands the response body or
 * an error to a NetCallBack. sendReq opens a connection, launches sendReqInternal on the shared
 * networking scope, and registers an FNNetJob with CronetJobManager under a new trace id.
 * sendReqInternal awaits cronetSend, which sets headers, timeout, network binding and optional
 * metrics listeners, writes the body and waits for the status. It then removes the job by trace id
 * and reports to that job's callback, so a callback fires only if the job is still registered.
 */
package com.yy.fastnet.persist

import com.yy.fastnet.FastNet
import com.yy.fastnet.cronetjob.CronetJobManager
import com.yy.fastnet.cronetjob.FNNetJob
import com.yy.fastnet.cronetjob.Result
import com.yy.fastnet.interceptor.CronetNetworkingModule
import com.yy.fastnet.util.Util
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.chromium.net.CronetEngine
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.urlconnection.CronetHttpURLConnection
import tv.athena.klog.api.KLog

internal class FNNetMgr(private val engine: CronetEngine) {
    companion object {
        private const val TAG = "FastNet-FNNetMgr"
        /**
         * Default for maxWaitMilliTime, stored in each FNNetJob, in milliseconds.
         */
        const val DEFAULT_TIME_OUT = 8000L //8s
    }

    /**
     * Read on every access, so each launch uses whatever executor CronetNetworkingModule holds at
     * that moment.
     */
    private val mScope: CoroutineScope
        get() = CronetNetworkingModule.executor

    @Throws(IOException::class)
    private fun read(`in`: InputStream): String {
        val bufferedReader = BufferedReader(
            InputStreamReader(`in`, "UTF-8")
        )
        val result = StringBuilder()
        var line: String?
        while (bufferedReader.readLine().also { line = it } != null) {
            result.append(line).append('\n')
        }
        return result.toString()
    }

    /**
     * The block runs straight away on the calling coroutine's thread, so the blocking connect and
     * status read below hold that thread. Every exception becomes Failure(-1, message) instead of
     * propagating.
     */
    suspend fun cronetSend(
        traceId: String,
        connection: CronetHttpURLConnection,
        url: String,
        params: String?,
        method: RequestMethod,
        header: Map<String, String>?,
        metrics: Boolean,
        networkId: Long
    ): Result<CronetHttpURLConnection> = suspendCancellableCoroutine { cont ->
        try {
            // Read timeout of 5000 ms, separate from the job's maxWaitMilliTime.
            connection.setReadTimeout(5000) //ms
            connection.setInstanceFollowRedirects(true)
            connection.addRequestProperty("x-traceid", traceId)
            connection.bindToNetwork(networkId)
            // Metrics tag: the fast-net-hs header if given, otherwise "url" followed by the URL's
            // hashCode.
            val ds = header?.get("fast-net-hs") ?: "url${url.hashCode()}"
            KLog.d(
                TAG,
                "cronetSend traceid=$traceId, hs=$ds, networkId=$networkId path=${URL(url).path}"
            )
            if (metrics) {
                var metricsListener: RequestFinishedInfo.Listener = FastNet.requestFinishListenerWrap(
                    traceId,
                    ds,
                    FastNet.metricsListener
                )
                // Any URL containing "ping" gets the ping wrapper around the metrics listener,
                // with empty strings for absent hs or ips headers.
                if (url.contains("ping")) {
                    val hs = header?.get("fast-net-hs") ?: ""
                    val ips = header?.get("fast-net-ips") ?: ""
                    metricsListener = FNProxyManager.pingFinishListenerWrap(
                        networkId,
                        traceId,
                        HostIPHash(hs, ips),
                        metricsListener
                    )
                } else if (url.startsWith("https://${FNProxyOption.fetchConfigHost}")) {
                    // Requests to the config host get the config-fetch wrapper around the same
                    // metrics listener.
                    metricsListener = FNProxyManager.fetchConfigFinishListenerWrap(
                        networkId,
                        traceId,
                        metricsListener
                    )
                }
                connection.setRequestFinishedListener(metricsListener)
            }
            // Every caller header is sent as well, including fast-net-hs and fast-net-ips;
            // addRequestProperty adds values, so a caller x-traceid becomes a second value.
            header?.onEach { (field, newValue) ->
                connection.addRequestProperty(field, newValue)
            }

            connection.requestMethod = method.name
            // Only POST enables output.
            if (method == RequestMethod.POST) {
                connection.doOutput = true
            }
            params?.let {
                connection.outputStream?.let {
                    // String.toByteArray() encodes the params as UTF-8.
                    it.write(params.toByteArray())
                    it.flush()
                    it.close()
                }
            }

            connection.connect()
            // This read blocks until the status line arrives, so Success means a response was
            // received, whatever its code.
            connection.responseCode // sends the request and waits for the response status
            cont.resume(Result.Success(connection))
        } catch (e: Exception) {
            KLog.i(TAG, "cronetSend url=$url failed! $e")
            val fe = "cronetSend exception: $e"
            cont.resume(Result.Failure(-1, fe))
        }
    }

    /**
     * URL parsing and openConnection run outside runCatching, so a malformed url throws to the
     * caller and no callback fires.
     */
    fun sendReq(url: String, maxWaitMilliTime: Long = DEFAULT_TIME_OUT, params: String?, method: RequestMethod, header: Map<String, String>?, metrics: Boolean, networkId: Long, callBack: NetCallBack?) {
        val traceId = Util.genTraceid()
        KLog.d(TAG, "sendReq traceId: $traceId")
        val url0 = URL(url)
        val connection = engine.openConnection(url0) as CronetHttpURLConnection
        runCatching {
            val job = mScope.launch(start = CoroutineStart.LAZY) {
                sendReqInternal(traceId, connection, url, params, method, header, metrics, networkId)
            }
            // The job is registered before it starts, and sendReqInternal finds the connection and
            // callback through it by traceId.
            CronetJobManager.addJob(traceId, FNNetJob(System.currentTimeMillis(), traceId, connection, maxWaitMilliTime, job, callBack))
            job.start()
        }.onFailure {
            KLog.i(TAG, "sendReq traceId=$traceId, sendReq exception=$it")
        }
    }

    suspend fun sendReqInternal(traceId: String, connection: CronetHttpURLConnection, url: String, params: String?, method: RequestMethod, header: Map<String, String>?, metrics: Boolean, networkId: Long) {
        val cronetSendResult = cronetSend(traceId, connection, url, params, method, header, metrics, networkId)
        KLog.d(TAG, "cronetSend response traceId=$traceId, result=$cronetSendResult")
        when (cronetSendResult) {
            is Result.Success -> {
                val resConnection = cronetSendResult.value
                // Removing the job claims it, so the response is delivered to at most one
                // callback.
                val job = CronetJobManager.removeJob(traceId)
                val netJob = job as? FNNetJob
                try {
                    KLog.d(TAG, "sendReqInternal traceId=$traceId, responseCode=${resConnection.responseCode}")
                    netJob?.let {
                        val callBack = netJob.callback
                        // Only 200 counts as success; for example a 204 goes to onFail with code
                        // 204.
                        if (resConnection.responseCode == HttpURLConnection.HTTP_OK) {
                            val input = resConnection.inputStream
                            if (input != null) {
                                callBack?.onSuccess(resConnection.headerFields, read(input))
                                input.close()
                            } else {
                                callBack?.onSuccess(resConnection.headerFields, "")
                            }
                        } else {
                            val errorStream = resConnection.errorStream
                            if (errorStream != null) {
                                callBack?.onFail(resConnection.responseCode, read(errorStream))
                                errorStream.close()
                            } else {
                                callBack?.onFail(resConnection.responseCode, "")
                            }
                        }
                    } ?: throw RuntimeException("job is null")
                } catch (e: Exception) {
                    KLog.i(TAG, "sendReqInternal response exception: $e")
                    // A failure while reading the body is reported as -1, and the connection is
                    // cancelled.
                    netJob?.callback?.onFail(-1, "sendReqInternal traceId=$traceId exception: $e")
                    netJob?.connect?.cancel()
                }
            }

            is Result.Failure -> {
                // The send failed before a status arrived, so the error code from cronetSend (-1)
                // is passed on and the connection is cancelled.
                val job = CronetJobManager.removeJob(traceId)
                val netJob = job as? FNNetJob
                netJob?.let {
                    val callBack = netJob.callback
                    val resConnection = netJob.connect
                    callBack?.onFail(cronetSendResult.errorCode, "sendReqInternal failure: ${cronetSendResult.errorMessage}")
                    resConnection.cancel()
                }
            }
        }
    }
}
