/*
 * Binds a renderer input and event relay to a prepared file video source, then starts it and
 * completes the caller's future. The first phase validates and binds. The second resets the
 * source's clock and output state, starts the decoder for surface input, completes the future and
 * schedules the first tick. Any failure in that second phase goes to source.fail rather than to a
 * plain exceptional completion.
 */
package com.yy.yycampro.video.source.file

import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.pipeline.SessionEventRelay
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import unnamed.TimeRecord
import unnamed.VideoRenderer

class FileVideoSourceTask(
    private val source: FileVideoSource,
    private val generation: Long,
    private val input: VideoRenderer,
    private val pipeline: SessionEventRelay,
    private val result: CompletableFuture<Unit>
) : Runnable {

    override fun run() {
        // Failures before the input is bound only clear the start request.
        try {
            // A generation that has moved on marks this task as stale: a task built with 3 while
            // the source now holds 4 is cancelled.
            if (
                source.released.get() ||
                    source.generation.get() != generation
            ) {
                throw CancellationException("File operation cancelled")
            }
            check(
                source.outputFormat != null &&
                    !source.closed &&
                    !source.failed
            ) { "File source not prepared" }
            require(input.token.sourceId == source.spec.id) {
                "File input token mismatch"
            }

            source.request = input
            source.listener = pipeline
        } catch (error: Throwable) {
            source.startRequested.set(false)
            result.completeExceptionally(error)
            return
        }

        try {
            source.clock = TimeRecord()
            source.sink = null
            source.clockAnchored = false
            source.closed = false

            source.outputFormat?.let { format ->
                if (format.inputMode == VideoInputMode.SURFACE) {
                    checkNotNull(source.videoDecoder).start(input)
                }
            }

            // The future is completed before scheduleTick, so the caller sees the start succeed
            // before the first tick is scheduled.
            result.complete(Unit)
            source.scheduleTick()
        } catch (error: Throwable) {
            source.fail(error, result)
        }
    }
}
