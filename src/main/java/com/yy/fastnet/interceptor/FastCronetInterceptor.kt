/*
 * Sends HTTP requests through a Cronet engine instead of the normal interceptor chain whenever an
 * engine is available. intercept falls back to chain.proceed when CronetNetworkingModule has no
 * engine or the request asks for a websocket upgrade. Otherwise it builds a Cronet UrlRequest from
 * the request, starts it, and returns the response obtained from the callback. Building the
 * request copies the method, the headers and the fully buffered body, then applies the priority
 * and retry settings read from EnvVar.
 */
package com.yy.fastnet.interceptor

import com.yy.fastnet.netstack.EnvVar
import java.io.IOException
import java.util.concurrent.ExecutorService
import okhttp3.Request
import okhttp3.Response
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.UploadDataProviders
import org.chromium.net.UrlRequest
import tv.athena.klog.api.KLog
import unnamed.Buffer2
import unnamed.Call
import unnamed.Interceptor

class FastCronetInterceptor : Interceptor {

    /**
     * Created on first access and shared by every request this interceptor builds, serving both
     * Cronet callbacks and upload reads.
     */
    private val mDefaultExecutorService: ExecutorService by lazy { createDefaultExecutorService() }

    companion object {
        private const val TAG = "FastNet-FastCronetInterceptor"
    }

    private fun isWebSocketRequest(request: Request): Boolean {
        // The value must match exactly, so a differently cased value such as WebSocket is still
        // sent through Cronet.
        return request.headers["Upgrade"] == "websocket"
    }

    /**
     * 使用cronet拦截代理请求
     */
    @Throws(IOException::class)
    private fun proceedWithCronet(cronetEngine: ExperimentalCronetEngine,
                                  request: Request, call: Call): Response {

        val callback = CronetUrlRequestCallback(request, call)
        // The request is started before waiting, so the callback can receive events; the response
        // comes from waitForDone.
        buildRequest(cronetEngine, request, callback).start()
        return callback.waitForDone()
    }

    /**
     * 使用cronet拦截代理请求构建UrlRequest
     */
    @Throws(IOException::class)
    fun buildRequest(cornetEngine: ExperimentalCronetEngine,
                     request: Request, callback: UrlRequest.Callback): UrlRequest {
        val url = request.url
        val builder = cornetEngine.newUrlRequestBuilder(url.toString(),
                callback,
                mDefaultExecutorService)

        builder.setHttpMethod(request.method)
        val headers = request.headers
        // Headers are copied pair by pair by index, so a header name that repeats keeps every
        // value.
        for (i in 0 until headers.size) {
            builder.addHeader(headers.name(i), headers.value(i))
        }
        val body = request.body
        if (body != null) {
            val contentType = body.contentType()
            if (contentType != null) {
                // This Content-Type is added on top of any Content-Type already copied from the
                // request headers.
                builder.addHeader("Content-Type", contentType.toString())
            }
            // The whole body is written into memory and handed to Cronet as one byte array.
            val buffer = Buffer2()
            body.writeTo(buffer)
            builder.setUploadDataProvider(UploadDataProviders.create(buffer.readByteArray(buffer.size)),
                    mDefaultExecutorService)
        }
        builder.setRequestFinishedListener(CronetNetworkingModule.listener)
        builder.setHasPriority(EnvVar.isRequestPriorityEnable)

        // Priority is chosen per host, taken from the java.net.URL form of the request URL.
        val host = url.toUrl().host
        builder.setPriority(EnvVar.getPriority(host))

        // A retryCount of -1 leaves the builder's retry count unset.
        if (EnvVar.retryCount != -1) {
            builder.setRetryCnt(EnvVar.retryCount)
        }
        return builder.build()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Do nothing if Cronet is not initialized.
        CronetNetworkingModule.cronetEngine ?: return chain.proceed(chain.request())
        KLog.i(TAG, "intercept url ${chain.request().url}")

        // The call's original request is used for the websocket check, while Cronet receives
        // chain.request(), which earlier interceptors may have changed.
        val work = chain.call().request

        val isWebSocketRequest = isWebSocketRequest(work)
        if (isWebSocketRequest) {
            KLog.i(TAG, "url ${work.url} is websocket, would not proceedWithCronet")
        }

        // The engine is read again here, so if it has become null since the first check, the
        // request falls back to the normal chain.
        val engine: ExperimentalCronetEngine? = CronetNetworkingModule.cronetEngine
        return if (engine != null && !isWebSocketRequest) {
            proceedWithCronet(engine, chain.request(), chain.call())
        } else {
            chain.proceed(chain.request())
        }
    }

}
