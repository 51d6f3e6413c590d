/*
 * Tracks a push item from its first attempt through its result and, on success, until the stream
 * ends, reporting each stage through eventSink. Callers place an Attempt, usually built by
 * createAttempt, into attempts and may send reportStart. recordResult or recordResultByUrl then
 * takes the attempt out, reports the result and, on success, moves it into sessions.
 * recordEndByUrl finally removes the session and reports the end. Durations come from clock, which
 * defaults to elapsedRealtime and can be replaced.
 */
package unnamed

import android.os.SystemClock
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import tv.athena.klog.api.KLog

/**
 * RTMP/SRT 推流结果上报。
 *
 * 负责维护推流尝试计时、成功会话跟踪以及埋点上报。
 */
class PushResultReporter(
    val eventSink: (String, Map<String, String>) -> Unit = { event, params ->
        StatisticsReporter2.reportEvent(event, params)
    },
    val clock: () -> Long = { SystemClock.elapsedRealtime() }
) {

    // Keyed by item id and filled by callers; recordResult removes the entry, so each attempt
    // reports at most one result.
    val attempts = mutableMapOf<String, Attempt>()
    // Holds only attempts that succeeded, keyed by item id, until recordEndByUrl removes them.
    val sessions = mutableMapOf<String, Session>()

    fun recordResult(id: String, detail: String, isSuccess: Boolean) {
        // An unknown or already reported id returns here without reporting anything.
        val attempt = attempts.remove(id) ?: return
        if (isSuccess) {
            // The success time starts the session clock, so the later end event measures time
            // since success, not since the attempt began.
            val session = Session(attempt, clock())
            sessions[id] = session
        }
        reportResult(attempt, isSuccess, detail)
    }

    fun recordResultByUrl(url: String, detail: String, isSuccess: Boolean) {
        // filter builds a separate list first, so recordResult can remove from attempts while this
        // loop runs; every attempt with this url is resolved.
        attempts.values.filter { it.url == url }.forEach { attempt ->
            recordResult(attempt.itemId, detail, isSuccess)
        }
    }

    fun recordEndByUrl(url: String, detail: String, isSuccess: Boolean) {
        // The matching sessions are copied into a list before any removal, for the same reason as
        // in recordResultByUrl.
        val sessionsToEnd = sessions.values.filter { it.attempt.url == url }
        sessionsToEnd.forEach { session ->
            sessions.remove(session.attempt.itemId)
            reportEnd(session, detail, isSuccess)
        }
    }

    fun reportStart(attempt: Attempt) {
        // A failing sink is only logged, so reporting never throws into the caller.
        runCatching {
            eventSink(
                "60143164",
                mapOf(
                    "sys_name" to attempt.platform,
                    "sys_type" to attempt.sysType.toString(),
                    "url" to attempt.url
                )
            )
        }.onFailure { throwable ->
            KLog.w(TAG, "report push start failed: $throwable")
        }
    }

    // eft_type is 0 for success and 1 for failure; the detail is sent only on failure, and dr
    // counts from startedAt.
    fun reportResult(attempt: Attempt, isSuccess: Boolean, failDetail: String) {
        reportEvent(
            event = "60143166",
            attempt = attempt,
            since = attempt.startedAt,
            resultKey = "eft_type",
            resultValue = if (isSuccess) "0" else "1",
            failDetail = if (isSuccess) "" else failDetail
        )
    }

    // The flag maps the other way here: end_type is 1 and the detail is kept when isSuccess is
    // true, and dr counts from succeededAt.
    private fun reportEnd(session: Session, detail: String, isSuccess: Boolean) {
        reportEvent(
            event = "60143165",
            attempt = session.attempt,
            since = session.succeededAt,
            resultKey = "end_type",
            resultValue = if (isSuccess) "1" else "0",
            failDetail = if (isSuccess) detail else ""
        )
    }

    fun reportEvent(
        event: String,
        attempt: Attempt,
        since: Long,
        resultKey: String,
        resultValue: String,
        failDetail: String
    ) {
        // dr is clock() minus since, so since 1000 and clock 4500 give "3500"; resultKey names the
        // outcome field, which differs between result and end events.
        runCatching {
            eventSink(
                event,
                mapOf(
                    resultKey to resultValue,
                    "fail_deta" to failDetail,
                    "dr" to (clock() - since).toString(),
                    "live_sys" to attempt.platform,
                    "url" to attempt.url,
                    "sys_type" to attempt.sysType.toString()
                )
            )
        }.onFailure { throwable ->
            KLog.w(TAG, "report push result failed: $throwable")
        }
    }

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

    companion object {
        private const val TAG = "PushResultReporter"

        @JvmStatic
        fun createAttempt(
            startedAt: Long,
            data: RtmpItemData
        ): Attempt {
            // Branch order decides overlaps: the obs_channels id or a SCAN item gives 3 even when
            // remote, remote gives 0 before the protocol is checked, SRT gives 2, anything else 1.
            val sysType = when {
                data.id == "obs_channels" -> 3
                data.type == RtmpItemType.SCAN -> 3
                data.isRemote -> 0
                data.resolvedProtocol() == PublishProtocol.SRT -> 2
                else -> 1
            }
            // Only SRT items use publishUrl; every other type reports liveKey as url, which is
            // also what the by-url lookups match.
            val url = if (sysType == 2) {
                data.publishUrl
            } else {
                data.liveKey
            }
            return Attempt(
                itemId = data.id,
                sysType = sysType,
                platform = data.displayName,
                startedAt = startedAt,
                url = url
            )
        }
    }
}
