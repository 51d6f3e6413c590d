/*
 * Tracks stream push attempts from start to outcome and sends statistics events for each stage. An
 * Attempt made by createAttempt sits in pendingAttempts, keyed by item id, until finishAttempt
 * removes it and reports the result with the time since it started. On success it moves into
 * activeSessions with a success timestamp. endSessionsByUrl later reports each session's end with
 * the time since that success. onPushFailed runs both steps for one URL. The clock and the event
 * sender are constructor parameters, so they can be swapped out.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.os.SystemClock
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType

import tv.athena.klog.api.KLog
import unnamed.StatisticsReporter2

/**
 * By default the clock is SystemClock.elapsedRealtime, which is monotonic, so durations are not
 * affected by wall-clock changes.
 */
class PushResultReporter(
    val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() },
    val reportEvent: (eventId: String, kv: Map<String, String>) -> Unit = { eventId, kv ->
        StatisticsReporter2.reportEvent(eventId, kv)
    }
) {

    data class Attempt(
        val itemId: String,
        val startedAt: Long,
        val platform: String,
        val url: String,
        val sysType: Int
    )

    data class Session(
        val attempt: Attempt,
        val succeededAt: Long
    )

    // Each map holds at most one entry per item id, so a new entry for the same id replaces the
    // old one; iteration follows insertion order.
    val pendingAttempts = linkedMapOf<String, Attempt>()
    val activeSessions = linkedMapOf<String, Session>()

    // Branches are tried in order, so a remote SCAN item still gets 3. The attempt is not added to
    // pendingAttempts here; the caller must do that.
    fun createAttempt(startedAt: Long, item: RtmpItemData): Attempt {
        // 3: OBS channels or scanned item, 0: remote, 2: SRT, 1: anything else
        val sysType = when {
            item.id == "obs_channels" || item.type == RtmpItemType.SCAN -> 3
            item.isRemote -> 0
            item.resolvedProtocol() == PublishProtocol.SRT -> 2
            else -> 1
        }
        return Attempt(
            itemId = item.id,
            startedAt = startedAt,
            platform = item.displayName,
            url = if (sysType == 2) item.publishUrl else item.liveKey,
            sysType = sysType
        )
    }

    fun endSessionsByUrl(url: String, failDetail: String, isError: Boolean) {
        // The matches are copied to a list before removal so the map is not changed while its
        // values view is being iterated.
        val ended = activeSessions.values.filter { it.attempt.url == url }
        for (session in ended) {
            activeSessions.remove(session.attempt.itemId)
            reportResult(
                "60143165",
                session.attempt,
                session.succeededAt,
                "end_type",
                if (isError) "1" else "0",
                if (isError) failDetail else ""
            )
        }
    }

    fun onPushFailed(url: String, failDetail: String) {
        // Pending attempts are finished as failures first, so none of them become sessions;
        // sessions that already exist are then ended as errors.
        finishAttemptsByUrl(url, failDetail, false)
        endSessionsByUrl(url, failDetail, true)
    }

    fun finishAttempt(itemId: String, failDetail: String, succeeded: Boolean) {
        // An unknown or already finished id returns quietly, so a repeated finish reports nothing
        // twice.
        val attempt = pendingAttempts.remove(itemId) ?: return
        if (succeeded) {
            activeSessions[itemId] = Session(attempt, elapsedRealtime())
        }
        // The duration runs from startedAt: started at 1000 and reported at 3500 gives dr "2500".
        reportResult(
            "60143166",
            attempt,
            attempt.startedAt,
            "eft_type",
            if (succeeded) "0" else "1",
            if (succeeded) "" else failDetail
        )
    }

    fun finishAttemptsByUrl(url: String, failDetail: String, succeeded: Boolean) {
        // The matches are copied first because finishAttempt removes entries from pendingAttempts.
        val finished = pendingAttempts.values.filter { it.url == url }
        for (attempt in finished) {
            finishAttempt(attempt.itemId, failDetail, succeeded)
        }
    }

    fun reportResult(
        eventId: String,
        attempt: Attempt,
        since: Long,
        typeKey: String,
        typeValue: String,
        failDetail: String
    ) {
        // A throwing sender is only logged, so the map updates made before the call stay in place.
        runCatching {
            reportEvent(
                eventId,
                mapOf(
                    typeKey to typeValue,
                    "fail_deta" to failDetail,
                    "dr" to (elapsedRealtime() - since).toString(),
                    "live_sys" to attempt.platform,
                    "url" to attempt.url,
                    "sys_type" to attempt.sysType.toString()
                )
            )
        }.exceptionOrNull()?.let {
            KLog.w("PushResultReporter", "report push result failed: $it")
        }
    }

    // Reports only; neither map is touched.
    fun reportStart(attempt: Attempt) {
        runCatching {
            reportEvent(
                "60143164",
                mapOf(
                    "sys_name" to attempt.platform,
                    "sys_type" to attempt.sysType.toString(),
                    "url" to attempt.url
                )
            )
        }.exceptionOrNull()?.let {
            KLog.w("PushResultReporter", "report push start failed: $it")
        }
    }
}
