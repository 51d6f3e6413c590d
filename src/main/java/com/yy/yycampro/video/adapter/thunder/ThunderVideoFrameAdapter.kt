/*
 * Holds the state shared between attach and detach (StateTransitionTask) and frame delivery
 * (FramePusher). A single lock guards the attach state, session, source, resource, counters and
 * generation bounds. runGuarded lets only one action run at a time, and while it runs FramePusher
 * drops frames. createSource wires the frame hooks to these counters and the event log, and
 * snapshot copies all of it in one locked read.
 */
package com.yy.yycampro.video.adapter.thunder

import unnamed.FrameAdapterSnapshot
import unnamed.ThunderVideoSourceBinding
import unnamed.ThunderVideoSourceController
import unnamed.VideoBoundaryMark
import unnamed.VideoFrameSource
import unnamed.VideoMetricsCollector
import unnamed.VideoTextureFrame

class ThunderVideoFrameAdapter constructor(
    engine: VideoFrameSource,
    @JvmField internal val sessionBridge: ThunderVideoSourceController,
    private val executor: () -> Unit,
    private val clock: () -> Boolean,
) {
    /**
     * The frame source that attach subscribes FramePusher on.
     */
    internal val engine: VideoFrameSource = engine
    @JvmField internal val lock: Any = Any()
    @JvmField internal val eventLog: VideoMetricsCollector = VideoMetricsCollector()
    internal var state: ThunderVideoFrameAdapterState = ThunderVideoFrameAdapterState.DETACHED
    @JvmField internal var currentSession: ThunderVideoSourceBinding? = null
    /**
     * Only reported, as a boolean, by snapshot.
     */
    internal var pendingSession: ThunderVideoSourceBinding? = null
    @JvmField internal var frameSource: ThunderFrameSource? = null
    internal var resource: AutoCloseable? = null
    /**
     * True while runGuarded runs an action, and FramePusher drops frames during that time.
     */
    internal var running: Boolean = false
    internal var pushedCount: Long = 0L
    internal var droppedCount: Long = 0L
    internal var retriedCount: Long = 0L
    /**
     * -1 means no bound, and attach resets both bounds to -1.
     */
    @JvmField internal var minTimestamp: Long = -1L
    @JvmField internal var maxTimestamp: Long = -1L

    /** Runs [action] unless another guarded action is in progress, in which case -5 is returned. */
    fun runGuarded(
        action: () -> Int,
    ): Int {
        // The check and set happen in one locked block so that two callers cannot both start,
        // while the action itself runs outside the lock.
        synchronized(lock) {
            if (running) {
                return -5
            }
            running = true
        }
        return try {
            action()
        } finally {
            synchronized(lock) {
                running = false
            }
        }
    }

    @JvmName("createSource")
    internal fun createSource(): ThunderFrameSource {
        return ThunderFrameSource(
            timestampMapper = { sequence -> sequence },
            clock = clock,
            executor = executor,
            beforeFrameHook = { synchronized(lock) { pushedCount += 1L } },
            afterFrameHook = { synchronized(lock) { droppedCount += 1L } },
            failureHook = { frame, reason -> eventLog.onFrameCompleted(createEvent(frame, reason)) },
            skipHook = {},
        )
    }

    fun snapshot(): FrameAdapterSnapshot {
        // The lock makes the counters, state and log copy consistent with each other. Epoch is 0
        // when detached.
        return synchronized(lock) {
            FrameAdapterSnapshot(
                state,
                currentSession?.epoch ?: 0L,
                pushedCount,
                droppedCount,
                retriedCount,
                pendingSession != null,
                eventLog.snapshot(),
                minTimestamp,
            )
        }
    }

    companion object {
        /**
         * The mark is stamped with System.nanoTime at logging time, not with the frame's own time.
         */
        @JvmStatic
        fun createEvent(frame: VideoTextureFrame, reason: String): VideoBoundaryMark {
            return VideoBoundaryMark(
                observedAtNs = System.nanoTime(),
                sourceIdentity = frame.sourceIdentity,
                outputSequence = frame.outputSequence,
                revision = frame.resourceGeneration,
                errorCode = reason,
            )
        }
    }

}
