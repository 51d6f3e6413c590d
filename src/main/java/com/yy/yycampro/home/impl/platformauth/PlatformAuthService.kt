/*
 * Manages the logged-in user's links to external streaming platforms and the pushing of a stream
 * to them. startPlatformAuth opens the platform's authorization page in a browser and remembers
 * the platform id and redirect URL. The app later passes the returned query parameters to
 * onPlatformAuthResult, which appends them to that remembered redirect and opens it in the in-app
 * web view. The platform list is held in a StateFlow that is refreshed on every uid change and
 * after an unbind, with cached push URL and key merged into bound entries. Changes to the
 * live-platform set restart a ping job, and network work runs in IO helpers that are given this
 * service.
 */
package com.yy.yycampro.home.impl.platformauth

import android.app.Activity
import android.net.Uri
import com.yy.yycampro.baselib.api.home.platformauth.IPlatformAuthService
import com.yy.yycampro.baselib.api.home.platformauth.OnPlatformConnectChangeListener
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformStreamInfo
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.MetricsReportUtils
import unnamed.ServerUrls2
import unnamed.ServiceAccessor
import unnamed.StatReporter
import unnamed.coroutineScope
import unnamed.ioScope

/**
 * Registered as the IPlatformAuthService implementation, so callers reach this instance through
 * the service lookup rather than by constructing it.
 */
@ServiceRegister(serviceInterface = IPlatformAuthService::class)
class PlatformAuthService: IPlatformAuthService {

    val TAG = "PlatformAuthService"
    /**
     * Always updated with tryEmit, which never fails on a MutableStateFlow; emitting a list equal
     * to the current one does not notify collectors again.
     */
    internal val _platformAuthInfoFlow = MutableStateFlow<List<PlatformAuthInfo>>(emptyList())
    /**
     * Ids of platforms currently streaming; every change restarts the ping job in init, and
     * stopPlatformStream refuses ids that are not in it.
     */
    internal val _livePlatformSet = MutableStateFlow<Set<String>>(emptySet())
    /**
     * replay = 0 means events sent while nobody collects are lost; the single extra slot with
     * DROP_OLDEST lets tryEmit always succeed, keeping only the newest event for a slow collector.
     */
    internal val _pingErrorEvent = MutableSharedFlow<List<String>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Keyed "<platformId>_<uid>", for example "abc_1001"; a null uid gives "abc_null". It is read
     * to overlay push details on bound platforms and its entry is removed on unbind.
     */
    internal val streamInfoForUid = mutableMapOf<String, StreamInfo>()
    // 监听各平台流状态变化
    internal val _onPlatformConnectChangeListeners = mutableSetOf<OnPlatformConnectChangeListener>()
    /**
     * Set on every startPlatformAuth call, even to an empty id, so the return-event report in
     * onPlatformAuthResult never uses an id from an earlier attempt.
     */
    private var rememberPlatformId = ""
    /**
     * onPlatformAuthResult does nothing until startPlatformAuth has stored a non-empty value here;
     * it is never cleared, so later results reuse the last redirect.
     */
    private var rememberRedirectUrl: String? = null
    /**
     * Handle to the current ping job, kept so the next change of livePlatformSet can cancel it
     * before starting another.
     */
    internal var pingJob: Job? = null

    /**
     * Same buffering as _pingErrorEvent: no replay, one extra slot, oldest dropped, published
     * through unbindEvent.
     */
    private val platformUnBindEvent = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override val pingErrorEvent: SharedFlow<List<String>>
        get() = _pingErrorEvent

    override fun getPlatformAuthInfoFlow(): StateFlow<List<PlatformAuthInfo>> = _platformAuthInfoFlow

    /**
     * A snapshot of the StateFlow; it does not follow later updates.
     */
    override fun getCurrentPlatformAuthInfo(): List<PlatformAuthInfo> = _platformAuthInfoFlow.value

    override val livePlatformSet: StateFlow<Set<String>>
        get() = _livePlatformSet

    /**
     * Both collectors run for the lifetime of their scopes. If the login service or its uid flow
     * is unavailable, the list is never refreshed automatically.
     */
    init {
        coroutineScope.launch {
            val loginService = ServiceAccessor.getLoginService() ?: return@launch
            val uidFlow = loginService.getUidFlow() ?: return@launch
            // A uid of 0 is treated as logged out and clears the list; any other uid, including a
            // repeat of the same one, triggers a fresh request.
            uidFlow.collect { uid ->
                if (uid == 0L) {
                    _platformAuthInfoFlow.tryEmit(emptyList())
                } else {
                    requestPlatformAuthList()
                }
            }
        }
        ioScope.launch {
            _livePlatformSet.collect {
                // Cancel first so at most one ping job runs; an empty set leaves no job at all.
                pingJob?.cancel()
                if (it.isNotEmpty()) {
                    pingJob = startPingJob()
                }
            }
        }
    }

    /** The heartbeat of the live platforms, sent until the job is cancelled. */
    private fun startPingJob(): Job = ioScope.launch { PingLoop(this@PlatformAuthService).run(this) }

    /**
     * Returns the list held in the flow after the request, so on a server error callers get the
     * previous list rather than an empty one.
     */
    override suspend fun requestPlatformAuthList(): List<PlatformAuthInfo> {
        val loginService = ServiceAccessor.getLoginService()
        val isLogin = (loginService?.isLogin() ?: false)
        if (!isLogin) {
            _platformAuthInfoFlow.tryEmit(emptyList())
            return emptyList()
        }
        // When canRequestAuth is false the method returns empty without touching the flow, so
        // subscribers keep whatever list they already had.
        val canRequest = canRequestAuth
        if (!canRequest) {
            return emptyList()
        }
        // Read after the login check; it supplies the uid part of the streamInfoForUid key used
        // below.
        val uid = ServiceAccessor.getLoginService()?.getUid()

        val urls = ServerUrls2.instance
        val baseUrl = urls.platformListUrl

        val headers = mapOf(
            "device" to "MOBILE"
        )
        val result = withContext(Dispatchers.IO) {
            fetchPlatformAuthInfoList(baseUrl, extraHeader = headers)
        }
        val response = result.getOrNull()
        // The reported code is -1 when the request failed or gave no response, otherwise the
        // server's code as text.
        MetricsReportUtils.reportReturnCode(
            12,
            "plat/auth/list",
            0L,
            (response?.code ?: -1).toString(),
            null
        )
        // Only code 0 updates the flow; a null response or any other code leaves it unchanged.
        if (response?.code == 0) {
            val data = response.data?.map {
                if (it.bind) {
                    // Only bound entries with cached stream info are copied with rtmpUri and
                    // streamKey replaced; all others pass through as received.
                    val streamInfo = streamInfoForUid["${it.id}_$uid"]
                    if (streamInfo != null) {
                        it.copy(
                            rtmpUri = streamInfo.streamUrl,
                            streamKey = streamInfo.streamKey
                        )
                    } else {
                        it
                    }
                } else {
                    it
                }
            }
            // A success with null data clears the list.
            _platformAuthInfoFlow.tryEmit(data ?: emptyList())
            KLog.i(TAG, "requestPlatformAuthList: uid=$uid, result = $data")
        } else {
            KLog.i(TAG, "requestPlatformAuthList: err: $response")
        }
        return _platformAuthInfoFlow.value
    }

    private val canRequestAuth: Boolean
        get() = false

    /**
     * Moves the helper onto the IO dispatcher and passes this service to it; returns null or the
     * helper's result as it stands.
     */
    override suspend fun requestPlatformStreamInfo(platformId: String): PlatformStreamInfo? {
        return withContext(Dispatchers.IO) {
            RequestPlatformStreamInfo(this@PlatformAuthService, platformId)
        }
    }

    /**
     * Expected after startPlatformAuth: without a remembered redirect URL the parameters are only
     * logged and dropped.
     */
    override fun onPlatformAuthResult(activity: Activity, param: Map<String, String>) {
        KLog.i(TAG, "onPlatformAuthResult: param=$param")
        if (rememberRedirectUrl.isNullOrEmpty()) {
            KLog.i(TAG, "onPlatformAuthResult: redirectUrl is empty")
            return
        }
        try {
            // ====== 授权成功回跳事件上报 ======
            if (rememberPlatformId.isNotEmpty()) {
                // eft_type is "0" when the returned parameters contain "code" and "1" otherwise.
                StatReporter.report(
                    "60143167",
                    mapOf(
                        "eft_type" to if (param.containsKey("code")) "0" else "1",
                        "sys_name" to rememberPlatformId
                    )
                )
            }

            // Each entry is added as an encoded query parameter after any the redirect already
            // carries; for example, a redirect with no query plus {code=1} ends with ?code=1.
            val uriBuilder = Uri.parse(rememberRedirectUrl!!).buildUpon()
            param.forEach { entry ->
                uriBuilder.appendQueryParameter(entry.key, entry.value)
            }
            val finalUrl = uriBuilder.build().toString()
            KLog.i(TAG, "onPlatformAuthResult: open finalUrl=$finalUrl")
            // The callback launches onAuthResultCoroutine on coroutineScope with the final URL, so
            // the follow-up work outlives the callback itself.
            WebViewActivity.open(activity, finalUrl) {
                coroutineScope.launch {
                    requestAuthListAfterSuccess(finalUrl)
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, "onPlatformAuthResult: Error building final URL: ${e.message}", e)
        }
    }

    override fun startPlatformAuth(
        activity: Activity,
        authUrl: String,
        redirectUrl: String?,
        platformId: String
    ) {
        KLog.i(TAG, "startPlatformAuth: activity=$activity, authUrl=$authUrl, redirectUrl=$redirectUrl")
        // An empty authUrl returns before any state or report changes.
        if (authUrl.isEmpty()) return
        rememberPlatformId = platformId
        if (platformId.isNotEmpty()) {
            StatReporter.report(
                "60143163",
                mapOf("sys_name" to rememberPlatformId)
            )
        }
        if (authUrl.isEmpty() || redirectUrl.isNullOrEmpty()) {
            // 以前到逻辑，走goto://格式协议
            try {
                KLog.i(TAG, "startPlatformAuth: 开始解析协议 authUrl= $authUrl")
                val uri = Uri.parse(authUrl)
                val path = uri.path
                // Both the scheme and the exact path must match; anything else is logged and
                // ignored without storing a redirect.
                if (uri.scheme != "goto" || path != "/open/authenticationsession") {
                    KLog.e(TAG, "startPlatformAuth: Invalid auth URL format: $authUrl")
                    return
                }
                val targetUrl = uri.getQueryParameter("url")
                if (targetUrl.isNullOrEmpty()) {
                    KLog.e(TAG, "startPlatformAuth: Target URL is missing")
                    return
                }
                // getQueryParameter already decodes once, so this second decode expects the value
                // to arrive encoded twice.
                val decodedUrl = URLDecoder.decode(targetUrl, StandardCharsets.UTF_8.name())
                // The return inside run leaves startPlatformAuth itself, because run is inline, so
                // a missing redirect parameter aborts before anything is stored or opened.
                val finalRedirectUrl = redirectUrl?.takeIf { it.isNotEmpty() } ?: run {
                    val redirectParamValue = uri.getQueryParameter("redirectUrl")
                    if (redirectParamValue.isNullOrEmpty()) {
                        KLog.e(TAG, "startPlatformAuth: Target URL is missing")
                        return
                    }
                    URLDecoder.decode(redirectParamValue, StandardCharsets.UTF_8.name())
                }
                // Stored only after both URLs parsed, right before the browser opens, so a failed
                // parse keeps the previous redirect.
                rememberRedirectUrl = finalRedirectUrl
                KLog.i(TAG, "startPlatformAuth success: url=${decodedUrl}")
                KLog.i(TAG, "startPlatformAuth success: redirectUrl=${finalRedirectUrl}")
                WebViewActivity.openByBrowser(activity, decodedUrl)
            } catch (e: Exception) {
                KLog.e(TAG, "startPlatformAuth: Error parsing auth URL: ${e.message}", e)
            }
        } else {
            // 直接拉起授权，不用解析协议
            KLog.i(TAG, "startPlatformAuth: 直接拉起授权，不用解析协议")
            KLog.i(TAG, "startPlatformAuth: 直接拉起授权，authUrl=$authUrl")
            KLog.i(TAG, "startPlatformAuth: 直接拉起授权，redirectUrl=$redirectUrl")
            // In the direct path authUrl is passed to the browser untouched.
            rememberRedirectUrl = redirectUrl
            WebViewActivity.openByBrowser(activity, authUrl)
        }
    }

    override suspend fun startPlatformLive(platformId: String): Boolean {
        return withContext(Dispatchers.IO) {
            StartPlatformLive(this@PlatformAuthService, platformId)
        }
    }

    /**
     * Fire-and-forget: returns at once without waiting for any stop to finish or reporting
     * results.
     */
    override fun stopAllPlatformStream() {
        KLog.i(TAG, "stopAllPlatformStream: livePlatformSet=${_livePlatformSet.value.joinToString()}")
        // Iterates over a copy, so stops that change the live set while this loop runs cannot
        // disturb it; each platform stops in its own coroutine, in parallel.
        _livePlatformSet.value.toList().forEach {
            ioScope.launch {
                stopPlatformStream(it)
            }
        }
    }

    /**
     * Returns false without a request for ids not in livePlatformSet; otherwise the result of the
     * IO helper.
     */
    override suspend fun stopPlatformStream(platformId: String): Boolean {
        val shouldStop = _livePlatformSet.value.contains(platformId)
        if (!shouldStop) {
            KLog.w(TAG, "stopPlatformStream: ignore platformId=$platformId, not start live")
            return false
        } else {
            return withContext(Dispatchers.IO) {
                stopPlatformStreamRequest(platformId, this@PlatformAuthService)
            }
        }
    }

    /**
     * Kept in a set, so adding the same listener twice registers it once; listeners are called
     * only from unbindPlatform after a successful unbind.
     */
    override fun addOnPlatformConnectChangeListener(listener: OnPlatformConnectChangeListener) {
        KLog.i(TAG, "addOnPlatformConnectChangeListener: ")
        _onPlatformConnectChangeListeners.add(listener)
    }

    override fun removeOnPlatformConnectChangeListener(listener: OnPlatformConnectChangeListener) {
        KLog.i(TAG, "removeOnPlatformConnectChangeListener: ")
        _onPlatformConnectChangeListeners.remove(listener)
    }

    override val unbindEvent: SharedFlow<String>
        get() = platformUnBindEvent

    /**
     * Runs on coroutineScope and returns at once; success or failure reaches callers only through
     * listeners and the refreshed list flow.
     */
    override fun unbindPlatform(platformId: String) {
        coroutineScope.launch {
            KLog.i(TAG, "unbindPlatform: platformId=$platformId")

            val urls = ServerUrls2.instance
            val baseUrl = urls.unbindUrl
            val body = JSONObject().apply {
                put("device", "MOBILE")
            }.toString()
            val params = mapOf("platform" to platformId)
            val result = withContext(Dispatchers.IO) {
                unbindPlatformRequest(baseUrl, body, params)
            }
            val response = result.getOrNull()
            // Any non-null, non-empty response counts as success; the response content is not
            // inspected further.
            if (!response.isNullOrEmpty()) {
                for (listener in _onPlatformConnectChangeListeners) {
                    listener.onUnBind(platformId)
                }

                val loginService = ServiceAccessor.getLoginService()
                val uid = loginService?.getUid()
                // Dropping the cached stream info keeps a later rebind from showing the old push
                // URL and key.
                streamInfoForUid.remove("${platformId}_${uid}")

                // Re-fetches so the flow reflects the unbind; this is subject to the same login
                // and canRequestAuth checks as any other call.
                requestPlatformAuthList()
            }
            KLog.i(TAG, "unbindPlatform: platformId=$platformId, result=$response")
        }
    }
}
