/*
 * Relays messages between JavaScript pages in WebViews over a JS bridge. It offers broadcast
 * channels, named request/response services with discovery, and a timeout for calls. Every entry
 * point parses a JSON param and validates the page's WebView and named callback through
 * checkParam. It then keys the registration by the page's domain joined with the requested uri, so
 * pages only meet peers on the same domain. Most replies go back through invokeCallback as an
 * escaped, single-quoted JSON string. Calls to a server instead go through
 * invokeCallbackWithResult, whose requestId the server page later answers through onRpcCallReturn.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.net.Uri
import android.webkit.WebView
import com.yy.mobile.util.javascript.apiModule.IApiModule.JsCallback
import com.yy.mobile.util.javascript.apiModule.NamedJsCallback
import com.yy.yycampro.baselib.framework.webview.IWebViewSupportMethod
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.MetricsReportUtils
import unnamed.toJson

/**
 * Holds five concurrent maps shared by all pages. Broadcast receivers and discoverers are kept as
 * lists under a domain_uri key, and servers as one entry per key. In-flight call requests and
 * their timeout jobs are stored in two maps under the same requestId. Every registration holds its
 * WebView through a WeakReference.
 */
object WebRPCManager {

    private const val TAG = "WebRPCManager"

    // 广播接受者
    private val broadcastReceivers = ConcurrentHashMap<String, CopyOnWriteArrayList<RPCReceiver>>()

    // 服务注册表
    private val rpcServers = ConcurrentHashMap<String, RPCServer>()

    // 使用CopyOnWriteArrayList避免ConcurrentModificationException
    private val rpcDiscovers = ConcurrentHashMap<String, CopyOnWriteArrayList<RPCDiscover>>()

    // 调用rpc时还未结束的请求
    private val pendingRequest = ConcurrentHashMap<String, RPCRequest>()

    // 等待的请求对应的超时Job
    private val pendingRequestTimeoutJob = ConcurrentHashMap<String, Job>()

    /**
     * Extracts the optional "data" member of the request JSON as plain Kotlin values. A missing
     * member, an explicit "data": null, or an unparsable param all give null, which broadcase and
     * rpcCall replace with an empty JSONObject.
     */
    private fun convertDataToJava(param: String): Any? {
        return try {
            val jo = JSONObject(param)
            if (jo.has("data")) {
                normalizeJson(jo.opt("data"))
            } else {
                null
            }
        } catch (e: Exception) {
            KLog.i(TAG, "convertDataToJava: 解析data出错 param=$param")
            null
        }
    }

    /**
     * Recursively turns org.json trees into Map, List and primitives; for example {"a":[1,null]}
     * becomes mapOf("a" to listOf(1, null)).
     */
    private fun normalizeJson(input: Any?): Any? {
        return when (input) {
            is JSONObject -> {
                val map = mutableMapOf<String, Any?>()
                val keys = input.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    map[k] = normalizeJson(input.opt(k))
                }
                map
            }

            is JSONArray -> {
                val list = mutableListOf<Any?>()
                for (i in 0 until input.length()) {
                    list.add(normalizeJson(input.opt(i)))
                }
                list
            }

            // JSONObject.NULL is the org.json sentinel for JSON null; mapping it to Kotlin null
            // makes nested nulls come out as real nulls rather than the sentinel object.
            JSONObject.NULL -> null
            else -> input
        }
    }

    /**
     * Returns an empty string when the call may proceed, otherwise the first failing message. The
     * checks run in order: WebView, callback, callback name, then page domain. The force-unwraps
     * in every caller rely on this method having returned an empty string.
     */
    private fun checkParam(uiJsParam: UiJsParam?, param: String, callback: JsCallback?): String {
        val webView = (uiJsParam?.webViewHolder?.get() as IWebViewSupportMethod?)?.webView
            ?: return "webview is null"
        if (callback == null) return "callback is null"
        // A callback that is not a NamedJsCallback counts as nameless and is rejected here, which
        // is what lets invokeCallbackWithResult cast a stored server callback.
        if ((callback as? NamedJsCallback)?.callbackName.isNullOrEmpty()) return "callbackName is null"
        val webUrl = webView.url
        val domain = extractDomain(webUrl)
        // Registration keys are built from the domain, so a page whose URL yields no domain is
        // refused.
        if (domain.isNullOrEmpty()) return "域名解析错误"
        return ""
    }

    private fun escapeJsString(value: String?): String {
        if (value == null) return ""
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                '%' -> sb.append("\\u0025")
                '<' -> sb.append("\\u003c")
                '>' -> sb.append("\\u003e")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Hands obj to JS as its JSON text, escaped and wrapped in single quotes; for example the JSON
     * {"a":"x'y"} is passed as '{\"a\":\"x\'y\"}'. A null callback drops the message silently.
     */
    private fun invokeCallback(callback: JsCallback?, obj: Any?) {
        val s = "'${escapeJsString(obj.toJson())}'"
        KLog.i(TAG, "invokeCallback: $s")
        callback?.invokeCallback(s)
    }

    /**
     * Delivers an oncall to the server page by loading a javascript: URL. That URL calls
     * window.GLApiCore.callCallbackWithResult with the callback name, the parsed payload and the
     * requestId. The callback must be a NamedJsCallback, which registration guaranteed through
     * checkParam.
     */
    private fun invokeCallbackWithResult(
        webview: WeakReference<WebView>?,
        callback: JsCallback?,
        obj: Any?,
        requestId: String
    ) {
        val name = escapeJsString((callback as NamedJsCallback).callbackName)
        // Every inserted value is escaped first so it cannot close the surrounding quotes; the
        // try/catch logs a script error to the console instead of throwing it on the page.
        val s = "javascript:try{window.GLApiCore.callCallbackWithResult('$name',JSON.parse('${escapeJsString(obj.toJson())}'), '${escapeJsString(requestId)}')}catch(e){if(console)console.log(e)}"
        KLog.i(TAG, "invokeCallbackWithResult: $s")
        // WebView methods must be called on the main thread, so loading is posted to the main
        // scope. If the page has been collected, the weak reference yields null and nothing is
        // loaded.
        CoroutineScopes.mainScope.launch {
            webview?.get()?.loadUrl(s)
        }
    }

    /**
     * 注册广播接受者
     */
    fun registerReceiver(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Registers the calling page for broadcasts on uri. Repeated registrations from one page
        // are all kept, and each gets its own identifier, which the page needs later for
        // unregisterReceiver.
        val currentWebView = (uiJsParam?.webViewHolder?.get() as IWebViewSupportMethod?)?.webView
        KLog.i(TAG, "registerReceiver: param=$param, url=${currentWebView?.url}")
        var uri = ""
        // 解析注册的信息
        try {
            // A malformed param leaves uri empty, and the check below then reports the call as
            // invalid.
            val p = JSONObject(param)
            uri = p.optString("uri", "")
        } catch (e: Exception) {
        }
        // uri为空 或者 静态参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        // When only uri is missing, checkParam passed, so the InvalidParam reply carries an empty
        // msg.
        if (errMsg.isNotEmpty() || uri.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                        uri = uri
                    )
                )
            )
            KLog.i(TAG, "registerReceiver: 参数不合法")
            return
        }
        // These force-unwraps hold because checkParam returned empty only after finding a WebView
        // and a non-empty domain.
        val webView = (uiJsParam!!.webViewHolder!!.get() as IWebViewSupportMethod).webView!!
        val domain = extractDomain(webView.url)
        // Combines domain and uri; for example domain a.com and uri chat/room give
        // a.com_chat/room, so only pages on the same domain share a channel.
        val key = "${domain}_${uri}"
        // 使用identifier区分不同接受者
        val identifier = UUID.randomUUID().toString()
        // 记录新的接受者
        val receiver = RPCReceiver(uri, identifier, WeakReference(webView), domain!!, callback)
        KLog.i(TAG, "registerReceiver: param=$param， receiver=$receiver")
        // 广播接受者列表
        val receivers = broadcastReceivers.getOrPut(key) { CopyOnWriteArrayList() }
        // The list is created on the first registration for a key; later registrations append to
        // it.
        receivers.add(receiver)
        // 返回注册结果
        invokeCallback(
            callback, RPCCallbackData(
                WAErrorCode.Success.code,
                WAErrorCode.Success.msg, RPCResultData(
                    type = "register",
                    uri = uri,
                    identifier = identifier
                )
            )
        )
        KLog.i(TAG, "registerReceiver: 注册成功 $receiver")
        printBroadcastReceivers("registerReceiver")
    }

    /**
     * 注销广播接受者
     */
    fun unregisterReceiver(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Removes the receiver with the given identifier. Since the param carries no uri, every
        // key is searched. A miss is answered with SystemError and type fail.
        val webView = (uiJsParam?.webViewHolder?.get() as IWebViewSupportMethod?)?.webView
        KLog.i(TAG, "unregisterReceiver: param=$param, url=${webView?.url}")
        // 解析注销的信息
        // 使用identifier区分不同接受者
        var identifier = ""
        try {
            val p = JSONObject(param)
            identifier = p.optString("identifier", "")
        } catch (e: Exception) {
        }

        // identifier为空 或者 静态参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || identifier.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                    )
                )
            )
            KLog.i(TAG, "unregisterReceiver: 参数不合法")
            return
        }

        var success = false
        for (entry in broadcastReceivers.entries) {
            val receivers = entry.value
            if (receivers.removeIf { receiver ->
                    receiver.identifier == identifier
                }) {
                // 移除成功
                success = true
                // Identifiers are fresh UUIDs, so the first list that changes holds the only
                // match. That list stays in the map even when it becomes empty.
                break
            }
        }

        if (success) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "stop",
                        identifier = identifier
                    )
                )
            )
            KLog.i(TAG, "unregisterReceiver: 注销成功 identifier=$identifier")
        } else {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.SystemError.code,
                    msg = "注销失败，找不到 identifier=$identifier",
                    data = RPCResultData(
                        type = "fail",
                        identifier = identifier
                    )
                )
            )
            KLog.i(TAG, "unregisterReceiver: 注销失败，找不到 identifier=$identifier")
        }
        printBroadcastReceivers("unregisterReceiver")
    }

    /**
     * Logs every receiver key and entry; the map is only read.
     */
    private fun printBroadcastReceivers(method: String) {
        KLog.i(TAG, "$method: 打印当前注册的接收者：开始")
        for (entry in broadcastReceivers.entries) {
            KLog.i(TAG, "$method: key=${entry.key}")
            for (value in entry.value) {
                KLog.i(TAG, "$method: value=$value")
            }
        }
        KLog.i(TAG, "$method: 打印当前注册的接收者：结束")
    }

    /**
     * 发起广播
     */
    fun broadcase(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Sends a payload to every receiver on the caller's domain and uri, then answers the
        // sender with type done and the receiver count. The sender also gets a receive if it
        // registered on the same uri.
        val currentWebView = (uiJsParam?.webViewHolder?.get() as IWebViewSupportMethod?)?.webView
        KLog.i(TAG, "broadcase: param=$param, url=${currentWebView?.url}")
        var uri = ""
        // 解析注册的信息
        try {
            val p = JSONObject(param)
            uri = p.optString("uri", "")
        } catch (e: Exception) {
        }
        // uri为空 或者 静态参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || uri.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                        uri = uri,
                    )
                )
            )
            KLog.i(TAG, "broadcase: 参数不合法")
            return
        }

        // No data member, or data: null, sends receivers an empty JSONObject.
        val rpcData = convertDataToJava(param) ?: JSONObject()
        val webView = (uiJsParam!!.webViewHolder!!.get() as IWebViewSupportMethod).webView!!
        val domain = extractDomain(webView.url)
        val key = "${domain}_${uri}"

        // A key nobody registered gives null, so no one is notified and total is 0.
        val receivers = broadcastReceivers[key]
        // Each receiver's message carries its own identifier, letting a page with several
        // registrations tell them apart.
        receivers?.forEach { receiver ->
            // 接受者们接受到消息
            invokeCallback(
                receiver.callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "receive",
                        uri = receiver.uri,
                        identifier = receiver.identifier,
                        data = rpcData
                    )
                )
            )
        }
        invokeCallback(
            callback,
            RPCCallbackData(
                code = WAErrorCode.Success.code,
                msg = WAErrorCode.Success.msg,
                data = RPCResultData(
                    type = "done",
                    uri = uri,
                    total = receivers?.size ?: 0
                )
            )
        )
        KLog.i(TAG, "broadcase: 广播成功，接收数量为：${receivers?.size.toString()}")
    }

    /**
     * 注册服务
     */
    fun registerRPCServer(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Registers the caller as the single server for domain_uri and replies register with a new
        // identifier. It then tells every discoverer waiting on that key that the service is
        // online.
        KLog.i(TAG, "registerRPCServer: param=$param")
        var uri = ""
        // 解析注册的信息
        try {
            val p = JSONObject(param)
            uri = p.optString("uri", "")
        } catch (e: Exception) {
        }
        // uri为空 或者 参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || uri.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                        uri = uri,
                    )
                )
            )
            KLog.i(TAG, "registerRPCServer: 参数不合法")
            return
        }

        val webView = (uiJsParam!!.webViewHolder!!.get() as IWebViewSupportMethod).webView!!
        val domain = extractDomain(webView.url)

        val key = "${domain}_${uri}"
        // Only one server per key is kept. A second registration, even from the same page, is
        // refused with SystemError until the first is unregistered or its WebView is cleaned.
        if (rpcServers.containsKey(key)) {
            // 重复注册 返回error
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.SystemError.code,
                    msg = "重复注册",
                    data = RPCResultData(
                        type = "fail",
                        uri = uri
                    )
                )
            )
            KLog.i(TAG, "registerRPCServer: 重复注册了,key=${key}")
            return
        }

        // 新的标识
        val identifier = UUID.randomUUID().toString()
        // 使用identifier区分不同服务
        val rpcServer = RPCServer(uri, identifier, WeakReference(webView), domain!!, callback)
        // The server is stored before discoverers are told, so a discoverer reacting to online
        // with rpcCall finds it in the map.
        rpcServers[key] = rpcServer

        // 返回注册结果
        invokeCallback(
            callback, RPCCallbackData(
                WAErrorCode.Success.code,
                WAErrorCode.Success.msg, RPCResultData(
                    type = "register",
                    uri = uri,
                    identifier = identifier
                )
            )
        )

        // 通知所有的discover
        val discovers = rpcDiscovers[key]
        discovers?.forEach { discover ->
            KLog.i(TAG, "registerRPCServer: 通知服务上线 key=${key}")
            // Each discoverer receives its own identifier in the online message, not the server's.
            invokeCallback(
                discover.callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "online",
                        uri = uri,
                        identifier = discover.identifier
                    )
                )
            )
        }

        KLog.i(TAG, "registerRPCServer: 注册成功 $rpcServer")
        printRpcServers("registerRPCServer")
    }

    /**
     * Logs the size and every entry of the server table; the map is only read.
     */
    private fun printRpcServers(method: String) {
        KLog.i(TAG, "$method: 打印当前注册的服务：开始 size${rpcServers.size}")
        for (entry in rpcServers.entries) {
            val key = entry.key
            val value = entry.value
            KLog.i(TAG, "$method: 打印当前注册的服务：key=${key}, value=${value}")
        }
        KLog.i(TAG, "$method: 打印当前注册的服务：结束")
    }

    /**
     * 注销服务
     */
    fun unregisterRPCServer(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Removes the server with the given identifier under any key. Before that, it sends
        // offline to the discoverers of that server's domain_uri key.
        KLog.i(TAG, "unregisterRPCServer: param=$param")
        // 解析注销的信息
        // 使用identifier区分不同服务
        var identifier = ""
        try {
            val p = JSONObject(param)
            identifier = p.optString("identifier", "")
        } catch (e: Exception) {
        }

        // identifier为空 或者 静态参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || identifier.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                    )
                )
            )
            KLog.i(TAG, "unregisterRPCServer: 参数不合法")
            return
        }

        val findServer = rpcServers.values.find { server ->
            server.identifier == identifier
        }
        // Discoverers are notified before removal, while the server's domain and uri are still at
        // hand; an unknown identifier notifies nobody and falls to the failure reply.
        findServer?.let { server ->
            KLog.i(TAG, "unregisterRPCServer: 通知服务下线 key=${server.domain}_${server.uri}")
            // 通知所有的discover
            val discovers = rpcDiscovers["${server.domain}_${server.uri}"]
            discovers?.forEach { discover ->
                invokeCallback(
                    discover.callback,
                    RPCCallbackData(
                        code = WAErrorCode.Success.code,
                        msg = WAErrorCode.Success.msg,
                        data = RPCResultData(
                            type = "offline",
                            uri = discover.uri,
                            identifier = discover.identifier
                        )
                    )
                )
            }
        }

        // removeIf on the values view removes the matching entries from rpcServers itself.
        val removed = rpcServers.values.removeIf { rpcServer ->
            rpcServer.identifier == identifier
        }

        if (removed) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "stop",
                        identifier = identifier
                    )
                )
            )
            KLog.i(TAG, "unregisterReceiver: 注销成功 identifier=$identifier")
        } else {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.SystemError.code,
                    msg = "注销失败，找不到 identifier=$identifier",
                    data = RPCResultData(
                        type = "fail",
                        identifier = identifier
                    )
                )
            )
            KLog.i(TAG, "unregisterReceiver: 注销失败，找不到 identifier=$identifier")
        }
        printBroadcastReceivers("unregisterReceiver")
    }

    /**
     * 注册服务发现者
     */
    fun registerRPCDiscover(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Subscribes the caller to online and offline events for domain_uri. The caller is
        // answered immediately only if a server is already registered. Otherwise its first
        // callback is the online sent later by registerRPCServer.
        KLog.i(TAG, "registerRPCDiscover: param=$param")
        var uri = ""
        // 解析注册的信息
        try {
            val p = JSONObject(param)
            uri = p.optString("uri", "")
        } catch (e: Exception) {
        }

        // uri为空 或者 参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || uri.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                        uri = uri,
                    )
                )
            )
            KLog.i(TAG, "registerRPCDiscover: 参数不合法")
            return
        }

        val webView = (uiJsParam!!.webViewHolder!!.get() as IWebViewSupportMethod).webView!!
        val domain = extractDomain(webView.url)

        val key = "${domain}_${uri}"

        // 新的标识
        val identifier = UUID.randomUUID().toString()
        // 使用identifier区分不同发现者
        val rpcDiscover = RPCDiscover(uri, identifier, WeakReference(webView), domain!!, callback)
        // 使用CopyOnWriteArrayList确保列表的线程安全
        val discovers = rpcDiscovers.getOrPut(key) { CopyOnWriteArrayList() }
        // The discoverer is listed before the server lookup, so a server registering at that
        // moment still reaches it through the list.
        discovers.add(rpcDiscover)

        // 新上线的Discove需要判断服务是否已经注册
        rpcServers[key]?.let {
            // 如果已经注册，返回注册结果
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "online",
                        uri = uri,
                        identifier = identifier,
                    )
                )
            )
        }

        KLog.i(TAG, "registerRPCDiscover: 注册成功 $rpcDiscover")
        printDiscovers("registerRPCDiscover")
    }

    /**
     * Logs every discoverer key and entry; the map is only read.
     */
    private fun printDiscovers(method: String) {
        KLog.i(TAG, "$method: 打印当前需要发现的服务：开始")
        for (entry in rpcDiscovers.entries) {
            KLog.i(TAG, "$method: key=${entry.key}")
            for (value in entry.value) {
                KLog.i(TAG, "$method: value=$value")
            }
        }
        KLog.i(TAG, "$method: 打印当前需要发现的服务：结束")
    }

    /**
     * 注销服务关注
     */
    fun unregisterRPCDiscover(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Removes one discoverer by identifier under any key. A miss is reported with
        // InvalidParam, whereas the other unregister calls use SystemError.
        KLog.i(TAG, "unregisterRPCDiscover: param=$param")
        // 解析注销的信息
        // 使用identifier区分不同发现者
        var identifier = ""
        try {
            val p = JSONObject(param)
            identifier = p.optString("identifier", "")
        } catch (e: Exception) {
        }

        // identifier为空 或者 静态参数不合法,直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || identifier.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                    )
                )
            )
            KLog.i(TAG, "unregisterRPCDiscover: 参数不合法")
            return
        }

        // 取消注册
        var success = false
        for (entry in rpcDiscovers.entries) {
            val discovers = entry.value
            if (discovers.removeIf { discover ->
                    discover.identifier == identifier
                }) {
                // 移除成功
                success = true
                // Identifiers are unique UUIDs, so the search stops at the first list that
                // changed; an emptied list stays in the map.
                break
            }
        }

        if (success) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "stop",
                        identifier = identifier
                    )
                )
            )
            KLog.i(TAG, "unregisterRPCDiscover: 注销成功 identifier=$identifier")
        } else {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = "注销失败，找不到 identifier=$identifier",
                    data = RPCResultData(
                        type = "fail",
                        identifier = identifier
                    )
                )
            )
            KLog.i(TAG, "unregisterRPCDiscover: 注销失败，找不到 identifier=$identifier")
        }
        printDiscovers("unregisterRPCDiscover")
    }

    /**
     * 调用rpc服务
     */
    fun rpcCall(uiJsParam: UiJsParam?, param: String, callback: JsCallback?) {
        // Forwards a call to the server registered for the caller's domain and uri and returns at
        // once. The answer reaches the caller later, either through onRpcCallReturn as type result
        // or through rpcCallJob as a timeout failure.
        KLog.i(TAG, "rpcCall: param=$param")
        var uri = ""
        // 解析调用服务的信息
        try {
            val p = JSONObject(param)
            uri = p.optString("uri", "")
        } catch (e: Exception) {
        }
        // uri为空 或者 参数不合法, 直接返回
        val errMsg = checkParam(uiJsParam, param, callback)
        if (errMsg.isNotEmpty() || uri.isEmpty()) {
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.InvalidParam.code,
                    msg = errMsg,
                    data = RPCResultData(
                        type = "fail",
                        uri = uri
                    )
                )
            )
            KLog.i(TAG, "rpcCall: 参数不合法")
            return
        }

        // For example, param {"uri":"user/info","data":{"id":1}} sends the server mapOf("id" to
        // 1), and a param without data sends an empty JSONObject.
        val rpcData = convertDataToJava(param) ?: JSONObject()
        val webView = (uiJsParam!!.webViewHolder!!.get() as IWebViewSupportMethod).webView!!
        val domain = extractDomain(webView.url)
        val key = "${domain}_${uri}"
        // The fresh requestId ties the server's reply and the timeout job to this call.
        val requestId = UUID.randomUUID().toString()

        // 上报调用统计
        val wmUrl = runCatching { Uri.parse(webView.url ?: "") }.getOrNull()
        // Metrics split uri at the first slash: user/info/get gives module user and name info/get,
        // and a uri without a slash gives an empty name. An unparsable page URL reports an empty
        // host and path with port -1.
        val segments = uri.split("/")
        val module = segments.getOrNull(0) ?: ""
        val name = segments.drop(1).joinToString("/")
        MetricsReportUtils.reportReturnCode(
            6, "webv/bridge/call", 0L, null,
            hashMapOf(
                "module" to module,
                "name" to name,
                "bridgeType" to "scheme",
                "host" to (wmUrl?.host ?: ""),
                "port" to (wmUrl?.port ?: -1).toString(),
                "path" to (wmUrl?.path ?: ""),
            )
        )

        // The pending request is recorded before the server is notified, so a reply arriving
        // quickly can still be matched in onRpcCallReturn.
        val server = rpcServers[key]
        if (server != null) {
            // 添加请求，等待请求回调
            pendingRequest[requestId] = RPCRequest(
                requestId, uri, callback
            )

            // 存在对应的rpc服务
            invokeCallbackWithResult(
                server.webViewRef,
                server.callback,
                RPCCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = WAErrorCode.Success.msg,
                    data = RPCResultData(
                        type = "oncall",
                        uri = uri,
                        identifier = server.identifier,
                        data = rpcData,
                        url = webView.url
                    )
                ),
                requestId
            )

            // 开启一个协程，一定时间后还没有收到结果，就超时
            val job =
                CoroutineScopes.ioScope.launch {
                    // Runs on the io scope and replies with a timeout unless onRpcCallReturn
                    // cancels the job first.
                    rpcCallJob(requestId, callback, uri)
                }
            // Stored under the same requestId so onRpcCallReturn can cancel it.
            pendingRequestTimeoutJob[requestId] = job
            KLog.i(TAG, "rpcCall: 请求开始, 等待结果 requestId=${requestId}")
        } else {
            // 不存在对应的rpc服务
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.SystemError.code,
                    msg = "找不到rpc服务 uri=$uri",
                    data = RPCResultData(
                        type = "fail",
                        uri = uri
                    )
                )
            )
            // With no server for the key, the caller fails at once and nothing is recorded as
            // pending.
            KLog.i(TAG, "rpcCall: 调用失败，找不到：key=${key}")
        }
    }

    /**
     * rpc调用时的超时处理
     */
    private suspend fun rpcCallJob(requestId: String, callback: JsCallback?, uri: String) {
        // 10 * 1000 ms makes a 10-second call timeout; cancelling the job ends it during this
        // delay.
        delay(10 * 1000)
        // A request still pending means no reply came. Both maps are cleared so that a late reply
        // is ignored, and the caller gets a fail that carries the requestId.
        if (pendingRequest.remove(requestId) != null) {
            // 本次rpc的返回没有来，直接返回超时
            pendingRequestTimeoutJob.remove(requestId)
            invokeCallback(
                callback,
                RPCCallbackData(
                    code = WAErrorCode.SystemError.code,
                    msg = "调用超时 uri=$uri",
                    data = RPCResultData(
                        type = "fail",
                        uri = uri,
                        requestId = requestId
                    )
                )
            )
            KLog.i(TAG, "rpcCall: 调用超时 requestId=${requestId}")
        }
    }

    /**
     * Java层收到来自JS的回调结果
     */
    fun onRpcCallReturn(requestId: String, code: Int, returnData: String?) {
        // Completes a pending call when the server page reports its result. Unknown requestIds,
        // and ones that already timed out, are ignored.
        KLog.i(
            TAG,
            "onRpcCallReturn: requestId=$requestId, code=$code, returnData=$returnData"
        )
        if (pendingRequest.containsKey(requestId)) {
            // The timer is cancelled before replying, so rpcCallJob does not also answer this
            // request.
            pendingRequestTimeoutJob.remove(requestId)?.cancel()
            val request = pendingRequest.remove(requestId)
            request?.let {
                // returnData is passed on as the raw string without parsing. The reply carries the
                // server page's code; on a failure its msg is returnData, the page's error message.
                invokeCallback(
                    it.callback,
                    RPCCallbackData(
                        code = code,
                        msg = if (code == WAErrorCode.Success.code) WAErrorCode.Success.msg else returnData ?: "",
                        data = RPCResultData(
                            type = "result",
                            uri = it.uri,
                            requestId = requestId,
                            data = returnData
                        )
                    )
                )
            }
        }
    }

    /**
     * Drops every receiver, server and discoverer bound to the given WebView, matched by identity
     * through their weak references; a null WebView does nothing. Pending calls to removed servers
     * are left in place and end by timeout.
     */
    fun cleanWebViewRPC(webView: WebView?) {
        KLog.i(TAG, "cleanRPC: webView=$webView, url=${webView?.url}")
        if (webView == null) return

        // 清空Receiver接受者
        val receiverIterator = broadcastReceivers.entries.iterator()
        while (receiverIterator.hasNext()) {
            val list = receiverIterator.next().value
            // Lists emptied by this removal are dropped from the map; iterator.remove on the
            // concurrent map's entry set deletes the entry itself.
            if (list.removeIf {
                    it.webViewRef.get() == webView
                }) {
                // 删除成功，需要从map移除掉
                if (list.isEmpty()) {
                    receiverIterator.remove()
                }
            }
        }
        KLog.i(TAG, "cleanRPC: 清空后的receiver:")
        printBroadcastReceivers("cleanRPC")

        // 注销服务注册
        val serverIterator = rpcServers.entries.iterator()
        while (serverIterator.hasNext()) {
            val entry = serverIterator.next()
            val rpcServer = entry.value
            // Before a server is removed, every discoverer on its key gets offline. This includes
            // discoverers from this same WebView, since discoverers are only cleaned afterwards.
            if (rpcServer.webViewRef.get() == webView) {
                // 自动注销服务并通知下线
                KLog.i(
                    TAG,
                    "cleanRPC: 自动注销服务并通知下线: key=${entry.key}, identifier=${rpcServer.identifier}"
                )
                // 向发现者都通知下线
                rpcDiscovers[entry.key]?.forEach { discover ->
                    invokeCallback(
                        discover.callback, RPCCallbackData(
                            WAErrorCode.Success.code,
                            WAErrorCode.Success.msg, RPCResultData(
                                type = "offline",
                                uri = discover.uri,
                                identifier = discover.identifier
                            )
                        )
                    )
                }
                // 删除对应map
                serverIterator.remove()
            }
        }

        KLog.i(TAG, "cleanRPC: 清空后的rpcServers:")
        printRpcServers("cleanRPC")

        // 注销服务发现
        val discoverIterator = rpcDiscovers.entries.iterator()
        while (discoverIterator.hasNext()) {
            val list = discoverIterator.next().value
            // Same identity match as for receivers; emptied discoverer lists are removed so their
            // keys disappear from the map.
            if (list.removeIf {
                    it.webViewRef.get() == webView
                }) {
                // 删除成功，需要从map移除掉
                if (list.isEmpty()) {
                    discoverIterator.remove()
                }
            }
        }
        KLog.i(TAG, "cleanRPC: 清空后的rpcDiscovers:")
        printDiscovers("cleanRPC")
    }
}
