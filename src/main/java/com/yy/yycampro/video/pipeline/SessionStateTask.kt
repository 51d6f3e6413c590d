/*
 * Defines the tasks a session runs from its queue when a switch settles, a source fails, a source
 * disconnects or a switch times out. Each task first checks that the event still belongs to the
 * current pending switch or running source. It compares the CacheKey by identity and the token by
 * equality, and drops the event when they do not match. A disconnect of the running source during
 * a switch is stored in sourceErrors, and SwitchSettledTask reads that map later to fail the
 * session once nothing is pending.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoFailureReason
import unnamed.CacheKey
import unnamed.VideoInputToken
import unnamed.VideoSource

/** 待切换操作结束后记录错误；若当前 USB source 已上报断开，则让会话失败。 */
class SwitchSettledTask(
    private val session: DefaultVideoSession,
    private val pending: DefaultVideoSession.PendingSwitch,
    private val error: Throwable?,
    private val fallback: Throwable,
) : () -> Unit {
    override fun invoke() {
        // A released session or a newer operationId means this switch was superseded, so a late
        // completion cannot overwrite the state of a later switch.
        if (session.released.get() || session.state.value.operationId != pending.id) return
        // lastError takes the unwrapped error's message, or the unwrapped fallback's message when
        // error is null; cleanupPending is true only when the switch ended with an error.
        session.state.value = session.state.value.copy(
            lastError = error?.let { DefaultVideoSession.unwrap(it) }?.message
                ?: DefaultVideoSession.unwrap(fallback).message,
            cleanupPending = error != null,
        )
        // A disconnect recorded while the switch was running is acted on only after a successful
        // switch with no other switch or release outstanding; otherwise the decision stays
        // deferred.
        if (error == null &&
            session.pendingSwitch == null &&
            session.stopFuture == null &&
            !session.released.get()
        ) {
            val source = session.runningSource
            val video = source?.source
            // Only a USB source is failed from a recorded error, and the fixed text is used when
            // the map yields no message for the running source.
            if (video != null &&
                video.source() is VideoSource.UsbSource &&
                session.sourceErrors.containsKey(video)
            ) session.failSession(
                DefaultVideoSession.sessionError(
                    VideoFailureReason.SOURCE_DISCONNECTED,
                    session.sourceErrors.get(video) ?: "USB 已断开"
                ),
                video.source()
            )
        }
    }
}

/** 处理 source 的失败回调。 */
class SourceFailureTask(
    private val session: DefaultVideoSession,
    private val owner: CacheKey,
    private val token: VideoInputToken,
    private val error: Throwable,
) : () -> Unit {
    override fun invoke() {
        // The error counts as the pending switch's only when it is the same CacheKey instance with
        // an equal token, so an error from an earlier input under another token falls through.
        val pending = session.pendingSwitch?.takeIf { it.source === owner && it.token == token }
        if (pending != null) {
            // 失败属于待切换的 source 时只关闭该切换。
            session.failSwitch(pending, error)
            return
        }
        val running = session.runningSource
        // Errors from an input that is neither pending nor running are dropped.
        if (running?.source !== owner || running?.token != token) return
        session.failSession(error)
    }
}

/** 处理 source 上报的断开消息。 */
class SourceDisconnectTask(
    private val session: DefaultVideoSession,
    private val owner: CacheKey,
    private val token: VideoInputToken,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        // Disconnects are ignored once the session is released or a stop is running.
        if (session.released.get() || session.stopFuture != null) return
        session.pendingSwitch?.takeIf { it.source === owner && it.token == token }?.let {
            session.failSwitch(
                it,
                DefaultVideoSession.sessionError(VideoFailureReason.SOURCE_DISCONNECTED, message)
            )
            return
        }
        val running = session.runningSource
        if (running?.source !== owner || running?.token != token) return
        // 记下断开原因；若仍有待切换操作，则等其结束后再决定是否失败。
        session.sourceErrors.put(owner, message)
        // With a switch pending, SwitchSettledTask later checks sourceErrors against whichever
        // source is running then, and fails the session only for a USB source.
        if (session.pendingSwitch != null) return
        session.failSession(
            DefaultVideoSession.sessionError(VideoFailureReason.SOURCE_DISCONNECTED, message),
            owner.source()
        )
    }
}

/** 待切换操作超时后的处理。 */
class SwitchTimeoutTask(
    private val session: DefaultVideoSession,
    private val pending: DefaultVideoSession.PendingSwitch,
    private val reason: VideoFailureReason,
    private val message: String,
) : () -> Unit {
    /**
     * Passes the pending switch captured when the timeout was scheduled, not whatever switch is
     * pending now.
     */
    override fun invoke() {
        session.failSwitch(pending, DefaultVideoSession.sessionError(reason, message))
    }
}
