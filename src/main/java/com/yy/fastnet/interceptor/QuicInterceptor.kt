/*
 * Sends an OkHttp-style request through a Cronet HttpURLConnection and turns the result back into
 * an OkHttp Response tagged with protocol QUIC. It calls chain.proceed instead when Cronet is not
 * initialized, the host is outside an enabled whitelist, the request is a WebSocket upgrade, the
 * Cronet call throws, or the status shows a failure. For https hosts whose proxy reports an IP
 * hash, the request goes to a dispatch URL, and the real host, port, path and IP details travel in
 * fast-net-* headers. The builder passed in is consumed on the first intercept to read the
 * redirect setting, which is then cached for later calls.
 */
package com.yy.fastnet.interceptor

import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNProxyManager
import com.yy.fastnet.persist.FNProxyOption
import com.yy.fastnet.persist.cellular.cellularNetwork
import com.yy.fastnet.util.Util
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.chromium.net.NetworkException
import org.chromium.net.urlconnection.CronetHttpURLConnection
import tv.athena.klog.api.KLog
import unnamed.BufferedSinkImpl
import unnamed.BufferedSource3
import unnamed.Interceptor
import unnamed.LogFormatter
import unnamed.LogUtils
import unnamed.Okio
import unnamed.RawResponseBody

/**
 * quic拦截器
 */
class QuicInterceptor(private var build: OkHttpClient.Builder? = null) : Interceptor {
    private val TAG = "FastNet-QuicInterceptor"
    /**
     * Built from the constructor builder on the first intercept. If no builder was given it stays
     * null, and connections keep Cronet's default redirect behavior.
     */
    private var cronetParam: CronetParam? = null

    private fun genTraceId(): String {
        // Used only when the request has no non-empty x-traceid header, so callers can supply
        // their own trace id.
        return "fn-" + Util.genTraceid()
    }

    private fun isWebSocketRequest(request: Request): Boolean {
        val upgrade = request.headers["Upgrade"]
        // The match is case-sensitive against the exact lowercase value, so an Upgrade value of
        // "WebSocket" is not seen as a WebSocket and goes through Cronet.
        return upgrade != null && "websocket" == upgrade
    }

    private fun priorityConfig(connection: CronetHttpURLConnection, host: String) {
        // 设置请求的优先级
        connection.setHasPriority(EnvVar.isRequestPriorityEnable)
        // Priority is looked up by host, so all requests to the same host get the same priority.
        connection.setPriority(EnvVar.getPriority(host))
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val ts = System.currentTimeMillis()
        if (FastNet.getCronetEngine() == null) {
            KLog.i(TAG, "fallback to ok, for cronet not initialized, url=" + request.url)
            return chain.proceed(request)
        }
        val cronetEngine = FastNet.getCronetEngine()!!
        if (EnvVar.httpDnsService == null) {
            KLog.w(TAG, "dns service is not init")
        }
        val httpUrl = request.url
        val headers = request.headers
        val url: URL = httpUrl.toUrl()
        // With no init config the whitelist check is skipped, and every host may use Cronet.
        EnvVar.initConfig?.let { config ->
            if (config.enableHostWhiteList && !EnvVar.acceptableHostList.contains(url.host)) {
                KLog.i(TAG, "fallback to ok, for not contain url=" + httpUrl)
                return chain.proceed(request)
            }
        }
        if (isWebSocketRequest(request)) {
            KLog.i(TAG, "fallback to ok, for is a websocket request. url=" + httpUrl)
            return chain.proceed(request)
        }
        // 只支持https且有ipHash才走dispatch
        // 保持对外API一致性，header里支持用traceid
        val traceId = request.header("x-traceid")?.takeIf { it.isNotEmpty() } ?: genTraceId()

        // dispatch ip
        val proxy = FNProxyManager.getProxy(url.host)
        val ipHash = proxy.getHostIpHash(url.host)
        // Dispatch mode needs both an https URL and a known IP hash for the host. A plain http URL
        // or an unknown host uses the original URL directly.
        val fnInterceptor = "https" == url.protocol && ipHash != null
        KLog.i(TAG, "networkId=" + proxy.networkId + ", fnInterceptor=" + fnInterceptor + ", traceId: " + traceId +
                ", enableHostWhiteList: " + EnvVar.initConfig?.enableHostWhiteList + ", url=" + httpUrl)
        val path = if (TextUtils.isEmpty(url.query)) url.path else url.path + "?" + url.query
        val reqUrl = if (fnInterceptor) {
            // The request tag's string form, or an empty string when the request has no tag, is
            // passed to genDispatchURL.
            val tag = request.tag()?.toString() ?: ""
            FNProxyOption.genDispatchURL(path, tag)
        } else url

        // call
        val connection = cronetEngine.openConnection(reqUrl) as CronetHttpURLConnection

        // Only cellular network ids bind the connection to a network; otherwise the system default
        // network is used.
        if (cellularNetwork(proxy.networkId)) {
            connection.bindToNetwork(proxy.networkId)
        }
        // Runs at most once, because build is set to null afterwards and later intercepts reuse
        // cronetParam.
        if (build != null) {
            cronetParam =
                CronetParam(OkHttpClient(build!!).config)
            build = null
        }

        cronetParam?.apply {
            connection.instanceFollowRedirects = followRedirects
            KLog.v(TAG, "instanceFollowRedirects:" + connection.instanceFollowRedirects)
        }


        // set http header
        val keys = headers.names()
        // addRequestProperty keeps repeated header names as separate values instead of overwriting
        // them.
        for (k in keys) {
            headers.values(k).forEach { connection.addRequestProperty(k, it) }
        }

        // 保持对外API一致性，header里支持用traceid
        if (headers["x-traceid"].isNullOrEmpty()) {
            connection.setRequestProperty("x-traceid", traceId)
        }
        priorityConfig(connection, url.host)

        // set dispatch detail
        if (fnInterceptor) {
            // A URL without an explicit port reports -1, so the scheme default is sent instead,
            // for example 443 for https.
            val port = if (url.port > 0) url.port else url.defaultPort
            connection.addRequestProperty("fast-net-domain", url.host)
            connection.addRequestProperty("fast-net-port", port.toString())
            connection.addRequestProperty("fast-net-uri", path)
            connection.addRequestProperty("fast-net-hs", ipHash?.hs)
            connection.addRequestProperty("fast-net-ips", ipHash?.ips)
            connection.addRequestProperty("fast-net-ignore-broken", if (proxy.ignoreAltBroken()) "true" else "false")
            KLog.i(TAG, "ipHash: ${ipHash?.hs}, ${ipHash?.ips})")
        } else {
            if (EnvVar.initConfig?.enableForceNewSession == true) {
                val ipv6HostRandom = CronetUtil.getIpv6HostRandom(url.host)
                LogUtils.logLong("ipv6Random: ", ipv6HostRandom, TAG)
                if (ipv6HostRandom != 0L) {
                    connection.addRequestProperty("fast-net-hs", ipv6HostRandom.toString())
                }
            }
        }

        // This condition and the enableForceNewSession branch above exclude each other, so a
        // non-dispatch request gets a fast-net-hs header from at most one of them.
        if (!fnInterceptor && EnvVar.initConfig?.enableForceNewSession != true) {
            if (CronetUtil.getIpv6IpListHsKey(url.host) != null) {
                val hs = CronetUtil.getIpv6IpListHsKey(url.host).toString()
                KLog.i(TAG, "short connect domain=${url.host}, hs key=$hs")
                connection.addRequestProperty("fast-net-hs", hs)
            }
        }

        connection.setRequestMethod(request.method)
        // The listener is wrapped twice: first with the trace id and hash, then by FNProxyManager
        // with the network id, the original URL and the dispatch flag. This records results
        // against the original URL, not the dispatch URL.
        val wrapListener = FastNet.requestFinishListenerWrap(traceId, ipHash?.hs, listener = CronetNetworkingModule.listener)
        connection.setRequestFinishedListener(
            FNProxyManager.wrap(proxy.networkId, httpUrl.toString(), fnInterceptor, false, wrapListener)
        )
        connection.retryCount = EnvVar.retryCount

        val body = request.body
        body?.let {
            val contentType = it.contentType()
            contentType?.apply { connection.setRequestProperty("Content-Type", contentType.toString()) }
            // contentLength may be -1 for an unknown length; then no Content-Length is set.
            if (it.contentLength() >= 0) {
                connection.setRequestProperty("Content-Length", it.contentLength().toString())
            }
            connection.setDoOutput(true)
            connection.setReadTimeout(5000)
            // write content
            val outputStream = connection.getOutputStream()

            val sink = Okio.sink(outputStream)
            val buffer = BufferedSinkImpl(sink)

            // The body is written, flushed and closed before responseCode is read below.
            it.writeTo(buffer)
            buffer.flush()
            outputStream.flush()
            buffer.close()
            // 这里要记得关闭流
            outputStream.close()
        }


        // A POST without a body still gets doOutput set here.
        val isPost = connection.getRequestMethod().equals("POST")
        if (isPost) {
            connection.setDoOutput(true)
        }
        connection.setReadTimeout(5000)

        // get http response info
        // HttpURLConnection 即使返回错误状态码，也不会抛出异常，所以业务层需要区分错误码场景
        var exception = false
        var statusCode = -1
        try {
            // NetworkException is caught before the more general IOException so that its Cronet
            // error code can be logged.
            statusCode = connection.responseCode
        } catch (e: NetworkException) {
            KLog.i(TAG, "responseCode exception, error code: ${e.errorCode}")
            exception = true
        } catch (e: IOException) {
            KLog.i(TAG, "IOException error : $e")
            exception = true
        }

        LogUtils.logInt(
            LogFormatter.concat("traceId: ", traceId, " hasException=", " statusCode=", exception),
            statusCode,
            TAG
        )

        // 当Cronet出现异常错误时提前返回
        if ((statusCode in 300..310) || exception) {
            KLog.i(
                TAG,
                "fallback to ok, for cronet exception, url=$httpUrl"
            )
            // statusCode stays -1 after an exception. Both that case and statuses 300..310 repeat
            // the same original request through the OkHttp chain.
            connection.disconnect()
            return chain.proceed(request)
        }
        // 服务端接入异常时降级到OkHttp
        if (fnInterceptor && statusCode != HttpURLConnection.HTTP_OK) {
            KLog.i(
                TAG,
                "fallback to ok, for proxy dispatch failure, url=$httpUrl"
            )
            // In dispatch mode any status other than 200, including other 2xx codes, counts as a
            // dispatch failure.
            connection.disconnect()
            return chain.proceed(request)
        }

        if (fnInterceptor) {
            // 设置preconnect任务优先级
            val heartTaskLevel = proxy.generateHeartTaskLevel(url.host, ipHash!!.hs)
            KLog.d(TAG, "fakePingRequest level:$heartTaskLevel")
            proxy.startPing(heartTaskLevel, ipHash)
        }

        val builder = Response.Builder()
        // The receive time is taken after the status is read. sentRequestAtMillis uses ts from the
        // start of intercept, so the span includes the checks and the body upload.
        builder.receivedResponseAtMillis(System.currentTimeMillis())
        builder.request(request)

        builder.protocol(Protocol.QUIC)
        builder.code(statusCode)
        val responseMessage = connection.responseMessage
        builder.message(responseMessage ?: "")
        val headerFields = connection.headerFields
        // Each value of a multi-valued header is added as its own header line.
        for ((key, headerValue) in headerFields) {
            for (value in headerValue) {
                builder.addHeader(key, value)
            }
        }

        // Example: 404 and 199 read from the error stream; 200 through 399 read from the input
        // stream. A 3xx outside 300..310, such as 399, reaches this point.
        val openResponseBody = if (HttpURLConnection.HTTP_OK > statusCode || 399 < statusCode) {
            connection.getErrorStream()
        } else {
            connection.getInputStream()
        }
        val source = Okio.source(openResponseBody)
        val buffer = BufferedSource3(source)

        // The last Content-Type value is used. A length of -1 leaves the body length unknown, so
        // the body is read from the stream.
        val contentType = headerFields["Content-Type"]?.last()
        builder.body(RawResponseBody(contentType, -1L, buffer))
        // Lets callers see whether the response came through dispatch mode.
        builder.addHeader("cronet_connect_type", fnInterceptor.toString())

        builder.sentRequestAtMillis(ts)
        return builder.build()
    }


}
