/*
 * One video input a video session runs (the Camera2 camera, a USB camera, an image): the source it
 * stands for, and its steps, each answered with a future: prepare for a frame format, open into
 * the session's renderer with the session's event relay, stop, release. diagnostics reports its
 * state for the debug panels.
 */
package unnamed

import com.yy.yycampro.video.pipeline.SessionEventRelay
import java.util.concurrent.CompletableFuture

interface CacheKey {
    fun source(): VideoSource

    fun id(): String = source().id

    fun prepare(request: FrameFormat): CompletableFuture<*>

    fun open(renderer: VideoRenderer, relay: SessionEventRelay): CompletableFuture<*>

    fun stop(): CompletableFuture<*>

    fun release(): CompletableFuture<*>

    fun diagnostics(): VideoSourceDiagnostics
}
