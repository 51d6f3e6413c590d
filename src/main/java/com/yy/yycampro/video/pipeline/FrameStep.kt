/*
 * Continuation used while a pending switch waits for frames. The two constructors hold the same
 * four fields, and their argument order alone selects the kind. Kind 0 expects a FirstFrame value
 * and ends by passing a FrameCommit to awaitStep. Kind 1 expects a Long timestamp and promotes the
 * switch to the running source, completing its result.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionState
import unnamed.FirstFrame
import unnamed.FrameInfo
import unnamed.FutureUtils
import unnamed.SourcePort
import unnamed.VideoRuntimeState
import unnamed.VideoSwitchResult

/**
 * Kind 0 checks the first frame of a pending switch and binds it; kind 1 completes the switch
 * once the bound frame's timestamp arrives.
 */
class FrameStep : (Any?) -> Unit {
    val kind: Int
    val op: DefaultVideoSession.PendingSwitch
    val session: DefaultVideoSession
    val info: FrameInfo
    val port: SourcePort

    /**
     * Argument order with the port first builds kind 0.
     */
    constructor(
        port: SourcePort,
        session: DefaultVideoSession,
        op: DefaultVideoSession.PendingSwitch,
        info: FrameInfo,
    ) {
        kind = 0
        this.port = port
        this.session = session
        this.op = op
        this.info = info
    }

    /**
     * Argument order with op first builds kind 1.
     */
    constructor(
        op: DefaultVideoSession.PendingSwitch,
        session: DefaultVideoSession,
        info: FrameInfo,
        port: SourcePort,
    ) {
        kind = 1
        this.op = op
        this.session = session
        this.info = info
        this.port = port
    }

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val first = value as FirstFrame
                // A first frame from a port other than this switch's port is stale. The switch
                // fails instead of binding it.
                if (first.sample.port != port) {
                    session.failOp(
                        op,
                        DefaultVideoSession.failure(VideoFailureReason.INVALID_FRAME, "首帧属于旧输入端口"),
                    )
                } else {
                    // The bind timestamp never falls behind the clock. With a clock of 1000 and a
                    // frame at 950, the result is 1000. A frame at 1200 gives 1200.
                    val timestamp = maxOf(session.clock(), first.timestampMs)
                    // A synchronous throw is wrapped as a failed future, so awaitStep handles both
                    // kinds of failure the same way.
                    val future = try {
                        session.pipeline.bindFirstFrame(op.key, port, first.sample.descriptor, timestamp)
                    } catch (error: Throwable) {
                        FutureUtils.failedFuture(error)
                    }
                    session.awaitStep(op, future, FrameCommit(session, op, port, timestamp, first, info))
                }
            }
            else -> {
                val startTime = value as Long?
                op.job?.cancel()
                // The switch leaves pending and becomes the running source before activeOp is
                // cleared. After that, timeout checks that compare activeOp find no match.
                session.pending.remove(op)
                session.running = DefaultVideoSession.RunningSource(op.key, info, op.format, port)
                session.activeOp = null
                // A fresh state is built rather than copied, so fields not named here take the
                // constructor's defaults.
                session.state.value = VideoRuntimeState(
                    sessionState = VideoSessionState.RUNNING,
                    activeKey = op.key.detail(),
                    requestedKey = op.key.detail(),
                    generation = op.generation,
                    sourceEpoch = port.sourceEpoch,
                    firstFrameTimeMs = startTime,
                )
                op.result.complete(VideoSwitchResult(op.key.detail(), op.generation, startTime!!))
            }
        }
    }
}
