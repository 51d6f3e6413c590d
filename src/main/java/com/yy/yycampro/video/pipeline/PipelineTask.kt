/*
 * A single callable that carries four kinds of session and pipeline work. target, first and second
 * are cast differently for each kind. Kind 0 handles an input-change request: it refuses when the
 * session is released or busy. When NV21 is needed, it restarts the running source with NV21 on;
 * otherwise it opens the source and passes the outcome to SessionCallbacks. Kind 1 routes a frame
 * error to the active switch, or failing that to the running source. Kind 2 reopens the running
 * source when the notice still matches it. Any other kind tears down the old pipeline input, binds
 * a new InputPort and starts the render tick if it is idle.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.video.api.VideoFailureReason
import java.util.concurrent.CompletableFuture
import unnamed.FrameInfo
import unnamed.FutureUtils
import unnamed.InputRequest
import unnamed.PreparedVideoInput
import unnamed.ResultMapper
import unnamed.SessionCallbacks
import unnamed.SourceKey
import unnamed.SourcePort
import unnamed.VideoInputToken
import unnamed.VideoSwitchResult

/**
 * Kind 0 changes the session input, kind 1 reports a frame error, kind 2 reopens the current
 * input, any other kind binds a new input port on the pipeline.
 */
class PipelineTask(
    val target: Any?,
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val session = target as DefaultVideoSession
                @Suppress("UNCHECKED_CAST")
                val result = first as CompletableFuture<Any?>
                val request = second as InputRequest?
                val running = session.running
                // Release is checked first, so a released session always answers RELEASED, even
                // when it also looks busy.
                if (session.released.get()) {
                    result.completeExceptionally(
                        DefaultVideoSession.failure(VideoFailureReason.RELEASED, "会话已释放"),
                    )
                } else if (session.activeOp == null && session.stopFuture == null && !session.changingInput &&
                    !session.state.value.cleanupPending
                ) {
                    val info = running?.info
                    // The NV21 path applies only when the request needs NV21, a source is running
                    // with known info, and NV21 is not already active. Every other case opens the
                    // source afresh.
                    if (request != null && request.requiresNv21() && running != null && info != null &&
                        !info.nv21Active
                    ) {
                        // When NV21 is unsupported, the request fails and the running source is
                        // left untouched.
                        if (!info.nv21Supported) {
                            result.completeExceptionally(
                                DefaultVideoSession.failure(VideoFailureReason.UNSUPPORTED, "输入源不支持同帧 NV21"),
                            )
                        } else {
                            // If reading the current timestamp throws, the error goes to the
                            // caller and no switch starts.
                            val timestamp = try {
                                running.key.currentTimestamp()
                            } catch (error: Throwable) {
                                result.completeExceptionally(error)
                                return Unit
                            }
                            // Pin the current timestamp, then switch the same source over with NV21 enabled
                            val pinned = running.format.copy(pinnedTimestamp = timestamp)
                            val switched = CompletableFuture<VideoSwitchResult>()
                            // Restarts the same source key through the normal switch path, using
                            // the pinned format with nv21 set.
                            session.beginSwitch(
                                running.key.detail(),
                                pinned.copy(nv21 = true),
                                switched,
                                DefaultVideoSession.SwitchRequest(session.config, request),
                            )
                            val mapper = ResultMapper(23)
                            // The mapped switch result is relayed into the caller's future, so the
                            // caller completes only when the switch does.
                            session.relay(switched.thenApply(mapper), result)
                        }
                    } else {
                        // Set before open, so any request arriving meanwhile fails the busy check
                        // and gets BUSY.
                        session.changingInput = true
                        // A synchronous throw becomes a failed future, so SessionCallbacks sees
                        // every failure the same way.
                        val opened = try {
                            session.source.open(request)
                        } catch (error: Throwable) {
                            FutureUtils.failedFuture(error)
                        }
                        val callback = SessionCallbacks(session, 7, result, request)
                        // Success or error is forwarded to SessionCallbacks together with the
                        // caller's future and the request.
                        opened.whenComplete { value, error -> callback.invoke(value, error) }
                    }
                } else {
                    // Reached while a switch, stop, input change or pending cleanup is in
                    // progress. Nothing is changed.
                    result.completeExceptionally(
                        DefaultVideoSession.failure(VideoFailureReason.BUSY, "会话正在变更输入"),
                    )
                }
                return Unit
            }
            1 -> {
                val session = target as DefaultVideoSession
                val port = first as SourcePort?
                val error = second as Throwable
                val running = session.running
                // A null port applies the error unconditionally. A port that matches neither the
                // running source nor the active switch is stale, and the error is ignored.
                if (port != null && running?.port != port) {
                    if (session.activeOp?.port != port) {
                        return Unit
                    }
                }
                val op = session.activeOp
                // An active switch takes the error first. The running source fails only when there
                // is no switch. With neither, nothing happens.
                if (op != null) {
                    session.failOp(op, error)
                } else if (running != null) {
                    session.failRunning(error)
                }
                return Unit
            }
            2 -> {
                val session = target as DefaultVideoSession
                val key = first as SourceKey
                val port = second as SourcePort
                // Reopens only when the key is the same running instance, the port still matches
                // and no switch is underway. Notices from a replaced source are therefore dropped.
                if (session.running?.key === key) {
                    if (session.running?.port == port && session.activeOp == null) {
                        // No caller waits on this fresh future.
                        session.reopen(CompletableFuture(), true)
                    }
                }
                return Unit
            }
            else -> {
                val info = target as FrameInfo
                val pipeline = first as VideoGlPipeline
                val port = second as VideoInputToken
                // A zero or negative dimension throws IllegalArgumentException before any pipeline
                // state changes.
                require(info.width > 0 && info.height > 0)
                pipeline.logger.log(GlLogLevel.INFO, "VideoGlPipeline", null) { "bindInput port=$port format=$info" }
                // activeInput is cleared before the old input closes. The processor and preview
                // target are then released as well.
                val oldInput = pipeline.activeInput
                pipeline.activeInput = null
                oldInput?.closeInput(false)
                pipeline.destroyProcessor()
                pipeline.releasePreviewTarget()
                val mapper = pipeline.timestampMapper
                // The port and last sample are reset together under the mapper's lock. This keeps
                // a mapping from ever pairing the new port with a sample from the old one.
                synchronized(mapper) {
                    mapper.owner = port
                    mapper.baseTime = null
                }
                val input = pipeline.InputPort(port, info)
                // activeInput is set before open. If open throws, the input is closed and unset
                // and the error is rethrown, so no input stays bound.
                try {
                    pipeline.activeInput = input
                    input.open()
                } catch (error: Throwable) {
                    input.closeInput(false)
                    pipeline.activeInput = null
                    throw error
                }
                // The tick loop is posted only when the pipeline is not already running. The
                // scheduler is reset first, so the new run starts at tick zero with nothing
                // pending or remembered.
                if (!pipeline.running) {
                    pipeline.running = true
                    val frameScheduler = pipeline.frameScheduler
                    frameScheduler.frameCount = 0
                    frameScheduler.anchorTime = null
                    frameScheduler.lastTime = null
                    pipeline.glExecutor.glHandler.post(pipeline.scheduledTick)
                }
                pipeline.updateStats()
                return PreparedVideoInput(input, input.firstFrame)
            }
        }
    }
}
