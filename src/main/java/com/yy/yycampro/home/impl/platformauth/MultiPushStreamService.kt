/*
 * Manages one multi-target push session with the server. It queries membership and session state
 * over HTTP, creates a session with a requestId that is retried once on transport failure, keeps
 * the session alive with a periodic ping, and stops it by clearing local state first. State lives
 * in _currentSessionId, where a positive value means active, and in _sessionFlow. Pushed status
 * notifications, registered at construction, are merged into _sessionFlow after being deduplicated
 * by eventId and ordered by seq within each session. Each target's first CONNECTED or FAILED
 * outcome per session is reported once, and heartbeats run only between a successful
 * startMultiPush and stopMultiPush.
 */
package com.yy.yycampro.home.impl.platformauth

import com.yy.base.yycampro.interactive.game.domain.pb.nano.StreamingStatus
import com.yy.yycampro.baselib.api.home.platformauth.IMultiPushStreamService
import com.yy.yycampro.baselib.api.home.platformauth.MultiPushBusinessException
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushMemberInfo
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushStatusNotify
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushStreamEvent
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushTargetState
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushTargetStatus
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushTargetView
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse
import com.yy.yycampro.baselib.utils.pb.PbService
import com.yy.yycampro.home.main.ui.startway.rtmp.LivePlatformReport
import java.util.HashSet
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.HttpParams
import unnamed.ServerUrls2
import unnamed.ServiceAccessor
import unnamed.StatisticsReporter2
import unnamed.LambdaDispatcher
import unnamed.StreamTarget

/**
 * 多目标推流 Service 实现。
 */
@ServiceRegister(serviceInterface = IMultiPushStreamService::class)
class MultiPushStreamService : IMultiPushStreamService {

    /**
     * Last known membership; written only on a code 0 response with data, or on 403.
     */
    private val _memberFlow = MutableStateFlow<MultiPushMemberInfo?>(null)
    /**
     * Latest session snapshot and the merge base for applyStatusNotify; notifications are ignored
     * while it is null.
     */
    private val _sessionFlow = MutableStateFlow<MultiPushSessionInfo?>(null)

    private var heartbeatJob: Job? = null
    /**
     * requestId of the current create attempt; it is blanked when creation fails or the session is
     * stopped.
     */
    private var currentRequestId: String = ""

    private val statusCast = StreamingStatus.StreamingStatusCast()
    /**
     * Used as an ordered set of eventIds seen in the current session; only the return value of
     * put() matters, and it is cleared only when the session changes.
     */
    private val handledEventIds = LinkedHashMap<String, Boolean>()

    /**
     * Highest seq accepted for lastNotifySessionId; seq values of 0 or below never raise it.
     */
    private var lastNotifySeq: Long = 0L
    private var lastNotifySessionId: Long = 0L
    /**
     * Volatile so that writes from callers are visible to the heartbeat coroutine and other
     * threads; a positive value gates start, stop and query.
     */
    @Volatile
    private var _currentSessionId: Long = 0L

    /**
     * Session whose reported keys are held in reportedTargetIds; a new session clears that set.
     */
    private var reportedSessionId: Long = 0L
    private val reportedTargetIds = HashSet<String>()

    /**
     * Registration happens in the constructor, so casts can arrive before any session exists; they
     * are dropped until _sessionFlow holds a matching session.
     */
    init {
        registerStatusCast()
    }

    override val memberFlow: StateFlow<MultiPushMemberInfo?>
        get() = _memberFlow

    override val sessionFlow: StateFlow<MultiPushSessionInfo?>
        get() = _sessionFlow

    override val currentSessionId: Long
        get() = _currentSessionId

    /**
     * Returns null without a request when no session is active. A timeout or exception also yields
     * null. A nonzero code still returns its data but does not publish it.
     */
    override suspend fun querySession(): MultiPushSessionInfo? {
        val sessionId = _currentSessionId
        if (sessionId <= 0L) {
            KLog.d(TAG, "querySession skip: no active session")
            return null
        }
        val response = try {
            // withTimeout throws TimeoutCancellationException, an Exception, so a slow request
            // lands in the catch as null; getOrNull turns a failed Result into null.
            withTimeout(REQUEST_TIMEOUT_MS) {
                HttpParams.instance.httpPost<BaseHttpResponse<MultiPushSessionInfo>>(queryUrl())
            }.getOrNull()
        } catch (e: Exception) {
            KLog.e(TAG, "querySession error: sessionId=$sessionId", e)
            null
        }
        val session = response?.data
        KLog.i(TAG, "querySession: sessionId=${sessionId}, code=${response?.code}, session=${session?.toSafeString()}")
        if (response?.code == 0 && session != null) {
            _sessionFlow.value = session
        }
        return session
    }

    /**
     * Unlike querySession, this needs no active session. A null response from a timeout or error
     * falls to the else branch and leaves _memberFlow unchanged.
     */
    override suspend fun queryStreamingMember(): MultiPushMemberInfo? {
        val response = try {
            withTimeout(REQUEST_TIMEOUT_MS) {
                HttpParams.instance.httpPost<BaseHttpResponse<MultiPushMemberInfo>>(memberUrl())
            }.getOrNull()
        } catch (e: Exception) {
            KLog.e(TAG, "queryStreamingMember error", e)
            null
        }
        KLog.i(TAG, "queryStreamingMember: code=${response?.code}, data=${response?.data}")

        // 业务码说明：
        // - 0: 请求成功；
        // - 403: 无权限，置为不可用；
        // - 其它: 保持当前会员状态不变。
        return when (response?.code) {
            // 403 publishes a synthetic unavailable member even though the response carries no
            // data.
            CODE_NO_PERMISSION -> {
                val value = MultiPushMemberInfo(streamingMember = false)
                _memberFlow.value = value
                value
            }
            // Code 0 with null data returns null and keeps the previous member value.
            0 -> {
                val value = response?.data
                if (value != null) {
                    _memberFlow.value = value
                }
                value
            }
            else -> {
                null
            }
        }
    }

    /**
     * Validates input, posts the create body at most twice, and only activates the session and
     * heartbeat when a nonblank streamUrl comes back.
     */
    override suspend fun startMultiPush(
        targets: List<StreamTarget>
    ): Result<MultiPushSessionInfo> {
        if (targets.isEmpty()) {
            KLog.i(TAG, "startMultiPush failed: targets is empty")
            return Result.failure(IllegalArgumentException("targets is empty"))
        }
        // Only one session at a time; stopMultiPush must run first to reset _currentSessionId.
        if (_currentSessionId > 0L) {
            KLog.i(TAG, "startMultiPush skip: session=${_currentSessionId} is active")
            return Result.failure(IllegalStateException("multi push session already active"))
        }

        // 一次创建请求只生成一个 requestId，幂等重试必须复用同一个值。
        currentRequestId = UUID.randomUUID().toString()

        // The body is built once and reused, so a retry sends exactly the same requestId and
        // targets.
        val body = buildCreateBody(
            requestId = currentRequestId,
            targets = targets
        )
        val createUrl = createUrl()
        // Custom targets are logged with only the length of streamKey, never its value.
        KLog.i(
            TAG,
            "createSession params: requestId=$currentRequestId, targetCount=${targets.size}, targets=${targets.joinToString(prefix = "[", postfix = "]") { LambdaDispatcher(22).invoke(it) as String }}"
        )

        var result = postSession(
            actionName = "createSession",
            url = createUrl,
            body = body
        )
        val firstFailure = result.exceptionOrNull()
        // Retries once only when no business response arrived, such as a timeout or a transport
        // error. For example, a first-attempt timeout leads to a second post with the same body,
        // while a server reply with code 500 becomes a MultiPushBusinessException and returns at
        // once.
        if (result.isFailure && firstFailure !is MultiPushBusinessException) {
            KLog.i(TAG, "startMultiPush retry with same requestId=$currentRequestId")
            result = postSession(
                actionName = "createSessionRetry",
                url = createUrl,
                body = body
            )
        }

        // The return inside getOrElse leaves startMultiPush itself, after blanking the requestId.
        val info = result.getOrElse {
            currentRequestId = ""
            return Result.failure(it)
        }
        // A successful reply without a streamUrl is published so observers can see the error
        // fields, but the session stays inactive and no heartbeat starts. The failure message
        // prefers errorDetail, then errorCode, then fixed text.
        if (info.streamUrl.isNullOrBlank()) {
            KLog.i(
                TAG,
                "startMultiPush failed: streamUrl unavailable, ${info.toSafeString()}"
            )
            currentRequestId = ""
            _sessionFlow.value = info
            return Result.failure(
                IllegalStateException(
                    info.errorDetail?.takeIf { it.isNotBlank() }
                        ?: info.errorCode?.takeIf { it.isNotBlank() }
                        ?: "multi push url unavailable"
                )
            )
        }
        // The id is set before startHeartbeat so the heartbeat logs read the new session.
        _currentSessionId = info.sessionId
        _sessionFlow.value = info
        KLog.i("MultiPushStreamService", "startMultiPush success: ${info.toSafeString()}")
        // 会话创建成功后启动心跳。
        startHeartbeat()
        return Result.success(info)
    }

    /**
     * Not suspending: local state is cleared at once, so startMultiPush can run again immediately.
     * The server stop runs on ioScope with one retry for any failure, business errors included,
     * and the outcome is only logged.
     */
    override fun stopMultiPush() {
        // The id is captured before it is zeroed, so the stop requests still target the old
        // session.
        val sessionId = _currentSessionId
        if (sessionId <= 0L) {
            KLog.i(TAG, "stopMultiPush skip: no active session")
            return
        }
        // 本地先清状态，再异步请求停止会话。
        stopHeartbeat()
        _currentSessionId = 0L
        currentRequestId = ""
        synchronized(this) { _sessionFlow.value = null }

        CoroutineScopes.ioScope.launch {
            var result = postSession(
                actionName = "stopSession",
                url = stopUrl(sessionId),
                body = null
            )
            if (result.isFailure) {
                KLog.i(TAG, "stopMultiPush retry once: sessionId=$sessionId")
                result = postSession(
                    actionName = "stopSessionRetry",
                    url = stopUrl(sessionId),
                    body = null
                )
            }
            result.onSuccess {
                KLog.i(TAG, "stopMultiPush success: ${it.toSafeString()}")
            }.onFailure {
                KLog.e(TAG, "stopMultiPush failed after retry: sessionId=$sessionId", it)
            }
        }
    }

    /**
     * Maps a call to Result in three ways. An exception or timeout, or a failed HTTP Result,
     * passes its throwable through. Code 0 with data succeeds. Anything else, including code 0
     * with null data, becomes a MultiPushBusinessException whose code defaults to 0 when missing.
     */
    private suspend fun postSession(
        actionName: String,
        url: String,
        body: String?
    ): Result<MultiPushSessionInfo> {
        val result = try {
            withTimeout(REQUEST_TIMEOUT_MS) {
                HttpParams.instance.httpPostStringEntity<BaseHttpResponse<MultiPushSessionInfo>>(url, body)
            }
        } catch (e: Exception) {
            KLog.e(TAG, "$actionName request error", e)
            return Result.failure(e)
        }
        val response = result.getOrElse {
            KLog.e(TAG, "$actionName http failed", it)
            return Result.failure(it)
        }
        val session = response.data

        if (response.code == 0 && session != null) {
            return Result.success(session)
        }
        KLog.i(
            TAG,
            "$actionName business failed: code=${response.code}, message=${response.message}"
        )
        return Result.failure(
            MultiPushBusinessException(
                code = response.code ?: 0,
                message = response.message
            )
        )

    }

    /**
     * Example: a PlatformTarget with platform "youtube" becomes
     * {"targetType":"PLATFORM","platform":"YOUTUBE"}. Locale.ROOT keeps the uppercasing
     * independent of the device locale. Custom targets carry the raw streamKey in the body.
     */
    private fun buildCreateBody(requestId: String, targets: List<StreamTarget>): String {
        val array = JSONArray()
        for (target in targets) {
            val item = JSONObject()
            when (target) {
                is StreamTarget.Platform -> {
                    item.put("targetType", "PLATFORM")
                    item.put("platform", target.platform.uppercase(Locale.ROOT))
                }
                is StreamTarget.Custom -> {
                    item.put("targetType", "CUSTOM")
                    item.put("name", target.name)
                    item.put("protocol", target.protocol)
                    item.put("endpoint", target.endpoint)
                    item.put("streamKey", target.streamKey)
                }
            }
            array.put(item)
        }
        val json = JSONObject()
        json.put("requestId", requestId)
        json.put("targets", array)
        return json.toString()
    }

    /**
     * Every URL carries the login ticket as a query parameter, so a missing login sends an empty
     * ticket.
     */
    private fun createUrl(): String {
        return "${ServerUrls2.instance.streamingSessionsUrl}" + "?ticket=${ticket()}"
    }

    /**
     * Session queries and heartbeat pings share this same /ping endpoint.
     */
    private fun queryUrl(): String {
        return "${ServerUrls2.instance.streamingSessionsUrl}" + "/ping?ticket=${ticket()}"
    }

    private fun pingUrl(): String {
        return queryUrl()
    }

    private fun memberUrl(): String {
        return "${ServerUrls2.instance.streamingMemberUrl}" + "?ticket=${ticket()}"
    }

    /**
     * Example: sessionId 42 gives "<sessionUrl>/42/stop?ticket=…".
     */
    private fun stopUrl(sessionId: Long): String {
        return "${ServerUrls2.instance.streamingSessionsUrl}/${sessionId}/stop?ticket=${ticket()}"
    }

    private fun ticket(): String {
        // Yields an empty string when the login service or its otp is null.
        return ServiceAccessor.getLoginService()?.getOtp().orEmpty()
    }

    /**
     * Hands statusCast and the callback to PbService; every delivery goes to onStatusCastArrived,
     * which also handles a null message.
     */
    private fun registerStatusCast() {
        PbService.register(
            3333,
            7,
            statusCast
        ) { notify ->
            onStatusCastArrived(notify as StreamingStatus.StreamingStatusCast?)
        }
    }

    /**
     * Converts the protobuf cast into MultiPushStatusNotify. An unknown eventType maps to
     * UNSPECIFIED, null strings become "", and a null target list becomes empty.
     */
    internal fun onStatusCastArrived(notify: StreamingStatus.StreamingStatusCast?) {
        if (notify == null) {
            KLog.i(TAG, "StreamingStatusCast arrive but parse null")
            return
        }

        val targetView = MultiPushStatusNotify(
            sessionId = notify.sessionId,
            eventType = MultiPushStreamEvent.entries.firstOrNull { it.value == notify.eventType }
                ?: MultiPushStreamEvent.UNSPECIFIED,
            targetId = notify.targetId ?: "",
            eventId = notify.eventId ?: "",
            seq = notify.seq,
            occurredAt = notify.occurredAt,
            sessionStatus = notify.sessionStatus ?: "",
            targets = notify.targets?.map { target -> toTargetState(target) } ?: emptyList()
        )
        KLog.i(TAG, "StreamingStatusCast arrive: $targetView")
        applyStatusNotify(targetView)
    }

    /**
     * Each null protobuf string field becomes "", so later code can rely on non-null values.
     */
    private fun toTargetState(
        target: StreamingStatus.StreamingStatusCast.TargetState
    ): MultiPushTargetState {
        return MultiPushTargetState(
            targetId = target.targetId ?: "",
            platform = target.platform ?: "",
            pushStatus = target.pushStatus ?: "",
            retries = target.retries,
            willRetry = target.willRetry,
            errorCode = target.errorCode ?: "",
            errorDetail = target.errorDetail ?: ""
        )
    }

    /**
     * Synchronized so that concurrent casts cannot interleave updates to the seq, eventId and
     * report state or lose a snapshot write.
     */
    @Synchronized
    private fun applyStatusNotify(notify: MultiPushStatusNotify) {
        val current = _sessionFlow.value ?: return
        if (notify.sessionId != current.sessionId) {
            return
        }
        // Empty notifications return before any bookkeeping, so they neither record their eventId
        // nor advance seq.
        if (notify.targets.isEmpty()) {
            return
        }
        if (notify.sessionId != lastNotifySessionId) {
            // 换会话后重置序号和去重集合。
            lastNotifySessionId = notify.sessionId
            lastNotifySeq = 0L
            handledEventIds.clear()
        }
        // The eventId check runs before the seq check, so an event later dropped as out of order
        // still stays recorded as handled. A blank eventId skips deduplication.
        val isDuplicate = notify.eventId.isNotBlank() &&
            handledEventIds.put(notify.eventId, true) != null
        if (isDuplicate) {
            KLog.i(TAG, "StatusNotify duplicated, drop eventId=${notify.eventId}")
            return
        }
        // Example: with last=5, seq 5 is dropped, seq 7 is accepted and sets last to 7, and then
        // seq 6 is dropped. A seq of 0 or below always passes.
        if (notify.seq > 0L && notify.seq <= lastNotifySeq) {
            KLog.i(
                TAG,
                "StatusNotify out of order, drop seq=${notify.seq}, last=$lastNotifySeq"
            )
            return
        }
        if (notify.seq > lastNotifySeq) {
            lastNotifySeq = notify.seq
        }

        // The merged list holds only the targets named in the notification, so current targets
        // missing from it disappear from the snapshot. Known targets keep their identity fields
        // and take the new status fields.
        val targetById = current.targets.associateBy { it.targetId }
        val mergedTargets = notify.targets.map { target ->
            val baseTarget = targetById[target.targetId]
            if (baseTarget == null) {
                toTargetView(target)
            } else {
                baseTarget.copy(
                    pushStatus = target.pushStatus,
                    retries = target.retries,
                    willRetry = target.willRetry,
                    errorCode = target.errorCode,
                    errorDetail = target.errorDetail
                )
            }
        }

        // A blank sessionStatus keeps the previous status.
        val updated = current.copy(
            status = notify.sessionStatus.ifBlank { current.status },
            targets = mergedTargets
        )
        _sessionFlow.value = updated
        // Reporting runs inside the synchronized section, so reportedTargetIds shares the same
        // lock.
        reportTargetResults(updated)
    }

    /**
     * Derives identity from the targetId prefix. For example, "platform-youtube" with a blank
     * platform gives type PLATFORM with platform and name "youtube". "custom-abc" gives type
     * CUSTOM, name "abc" and platform "" unless one is supplied. With no '-', substringAfter
     * returns the whole id.
     */
    private fun toTargetView(
        target: MultiPushTargetState
    ): MultiPushTargetView {
        val targetId = target.targetId
        val platform = target.platform
        val targetType = when {
            targetId.startsWith("platform-") -> "PLATFORM"
            targetId.startsWith("custom-") -> "CUSTOM"
            else -> ""
        }
        val nameFromId = targetId.substringAfter('-')
        val resolvedPlatform = if (platform.isBlank()) {
            if (targetType == "PLATFORM") nameFromId else ""
        } else {
            platform
        }
        val resolvedName = if (targetType == "CUSTOM") {
            nameFromId
        } else {
            platform.ifBlank { nameFromId }
        }
        return MultiPushTargetView(
            targetId = targetId,
            targetType = targetType,
            platform = resolvedPlatform,
            name = resolvedName,
            pushStatus = target.pushStatus,
            retries = target.retries,
            willRetry = target.willRetry,
            errorCode = target.errorCode,
            errorDetail = target.errorDetail
        )
    }

    /**
     * 上报云端目标结果。
     *
     * @param session 最新会话快照。
     */
    private fun reportTargetResults(session: MultiPushSessionInfo) {
        // Reports each target only once per session, on its first CONNECTED or FAILED state. A
        // target that fails and later connects produces only the failure event.
        if (session.sessionId != reportedSessionId) {
            // 换会话后清空去重缓存。
            reportedSessionId = session.sessionId
            reportedTargetIds.clear()
        }

        session.targets.forEach { target ->
            val isSuccess = when (target.targetStatus) {
                MultiPushTargetStatus.CONNECTED -> true
                MultiPushTargetStatus.FAILED -> false
                else -> return@forEach
            }

            // Targets with a blank id fall back to a platform|name key, so two unnamed targets
            // with the same pair are counted once.
            val reportKey = target.targetId.ifBlank { "${target.platform}|${target.name}" }
            if (!reportedTargetIds.add(reportKey)) {
                return@forEach
            }

            try {
                // eft_type is "0" for success and "1" for failure; live_sys uses the platform,
                // falling back to the name.
                StatisticsReporter2.reportEvent(
                    "60143404",
                    hashMapOf(
                        "eft_type" to if (isSuccess) "0" else "1",
                        "live_sys" to LivePlatformReport.getPlatformCode(
                            target.platform.ifBlank { target.name }
                        ).toString()
                    )
                )
            } catch (e: Throwable) {
                KLog.w(TAG, "report cloud target result failed: $e")
            }
        }
    }

    /**
     * Cancels any previous loop first, so at most one heartbeat job runs. The delay comes before
     * the ping, so the first ping is sent 10 s after start. Ping replies are ignored, and failures
     * are logged without ending the loop.
     */
    private fun startHeartbeat() {
        heartbeatJob?.cancel()

        heartbeatJob = CoroutineScopes.ioScope.launch {
            KLog.i(TAG, "heartbeat start: sessionId=$_currentSessionId")

            while (isActive) {
                delay(HEARTBEAT_INTERVAL_MS)
                KLog.i(TAG, "heartbeat ping sent: sessionId=$_currentSessionId")
                runCatching {
                    withTimeout(REQUEST_TIMEOUT_MS) {
                        HttpParams.instance.httpPost<BaseHttpResponse<MultiPushSessionInfo>>(pingUrl())
                    }
                }.onFailure {
                    KLog.e(TAG, "heartbeat ping failed", it)
                }
            }
        }
    }

    /**
     * Cancels the loop but leaves the current session state untouched; stopMultiPush clears that
     * state itself.
     */
    private fun stopHeartbeat() {
        KLog.i(TAG, "heartbeat stop: sessionId=$_currentSessionId")
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    companion object {
        /**
         * Applies per attempt, so a create that is retried after a timeout can take about 30 s in
         * total.
         */
        private const val REQUEST_TIMEOUT_MS = 15_000L
        private const val HEARTBEAT_INTERVAL_MS = 10_000L
        private const val CODE_NO_PERMISSION = 403
        private const val TAG = "MultiPushStreamService"

        /** One target as the create log shows it (LambdaDispatcher kind 22). */
        @JvmStatic
        fun describeTarget(target: StreamTarget): String =
            when (target) {
                is StreamTarget.Platform -> "Platform(platform=${target.platform})"
                is StreamTarget.Custom -> "Custom(name=${target.name}, protocol=${target.protocol}, streamKeyLen=${target.streamKey.length})"
            }
    }

}
