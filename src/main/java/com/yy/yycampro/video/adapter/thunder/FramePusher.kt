/*
 * Decides for each provider frame whether it reaches Thunder. The frame passes a series of gates:
 * the adapter must be attached and idle, the session current, the generation within bounds, the
 * guarded skip task successful, the session pending and the source armed. Any failed gate counts a
 * drop. A frame that passes has its texture validated, its time converted to milliseconds and a
 * ThunderExternalVideoFrame built with one of two transforms before it goes to the consumer. Each
 * lock is taken per read, so adapter fields can change between gates.
 */
package com.yy.yycampro.video.adapter.thunder

import android.opengl.GLES20
import com.pelmezo.livesdk.ThunderExternalVideoFrame
import unnamed.VideoFrameListener
import unnamed.VideoTextureFrame

internal class FramePusher(
    private val adapter: ThunderVideoFrameAdapter,
) : VideoFrameListener {
    override fun onVideoFrameAvailable(frame: VideoTextureFrame) {
        // A running guarded action drops the frame instead of waiting.
        val adapterReady = synchronized(adapter.lock) {
            adapter.state == ThunderVideoFrameAdapterState.ATTACHED && !adapter.running
        }
        if (!adapterReady) {
            synchronized(adapter.lock) { adapter.droppedCount += 1L }
            return
        }
        // The session is read under the lock, but isCurrent runs outside it.
        if (!adapter.sessionBridge.isCurrent(synchronized(adapter.lock) { adapter.currentSession })) {
            synchronized(adapter.lock) { adapter.droppedCount += 1L }
            return
        }
        val minTimestamp = synchronized(adapter.lock) { adapter.minTimestamp }
        // A negative generation, or one below minTimestamp, is logged as INVALID_GENERATION. With
        // minTimestamp at -1 after attach, only negative generations fail here.
        if (frame.resourceGeneration < 0L || frame.resourceGeneration < minTimestamp) {
            adapter.eventLog.onFrameCompleted(ThunderVideoFrameAdapter.createEvent(frame, "INVALID_GENERATION"))
            synchronized(adapter.lock) { adapter.droppedCount += 1L }
            return
        }
        val maxTimestamp = synchronized(adapter.lock) { adapter.maxTimestamp }
        // Once maxTimestamp is set, generations at or below it are dropped without an event, and
        // -1 disables this check.
        if (maxTimestamp >= 0L && frame.resourceGeneration <= maxTimestamp) {
            synchronized(adapter.lock) { adapter.droppedCount += 1L }
            return
        }
        // With minTimestamp -1 and generation 0, 0 > -1 runs GenerationInstallAction. A nonzero result,
        // including -5 when another guarded action is running, counts as both dropped and retried.
        if (frame.resourceGeneration > minTimestamp) {
            val skipResult = adapter.runGuarded(GenerationInstallAction(minTimestamp, adapter, frame) as () -> Int)
            if (skipResult != 0) {
                synchronized(adapter.lock) {
                    adapter.droppedCount += 1L
                    adapter.retriedCount += 1L
                }
                return
            }
        }
        if (!adapter.sessionBridge.isSettledCurrent(synchronized(adapter.lock) { adapter.currentSession })) {
            synchronized(adapter.lock) { adapter.droppedCount += 1L }
            return
        }
        // Without a frame source the frame is discarded and no drop is counted.
        val source = synchronized(adapter.lock) { adapter.frameSource } ?: return
        val consumer = source.consumer
        if (source.released || !source.started || consumer == null) {
            source.afterFrameHook()
            return
        }
        try {
            val handle = frame.textureId
            // A failed require throws IllegalArgumentException, which leads to skipHook plus a
            // drop with no logged event.
            require(handle > 0) { "textureId must be positive" }
            require(frame.width > 0 && frame.height > 0) { "texture size must be positive" }
            require(frame.textureTarget == GLES20.GL_TEXTURE_2D) {
                "Thunder adapter requires GL_TEXTURE_2D"
            }
            require(frame.rotation == 0 || frame.rotation == 90 || frame.rotation == 180 || frame.rotation == 270) {
                "Thunder rotation must be 0, 90, 180, or 270"
            }
            // A non-positive output time falls back to the source identity's time. For example,
            // 33_500_000 ns becomes 33 ms, and a negative value becomes 0.
            val presentationTime = (frame.outputTimeNs.takeIf { it > 0 } ?: frame.sourceIdentity.timestampNs)
                .coerceAtLeast(0)
                .div(1_000_000L)
            val external = ThunderExternalVideoFrame().apply {
                textureID = frame.textureId
                textureFormat = frame.textureTarget
                width = frame.width
                height = frame.height
                rotation = frame.rotation
                timeStamp = source.timestampMapper(presentationTime)
                scaleMode = 1
                // Read as column-major 4x4 matrices, the first negates x and y and offsets both by
                // 1, and the second negates only y and offsets it by 1.
                transform = if (source.clock()) floatArrayOf(
                    -1f, 0f, 0f, 0f,
                    0f, -1f, 0f, 0f,
                    0f, 0f, 1f, 0f,
                    1f, 1f, 0f, 1f,
                ) else floatArrayOf(
                    1f, 0f, 0f, 0f,
                    0f, -1f, 0f, 0f,
                    0f, 0f, 1f, 0f,
                    0f, 1f, 0f, 1f,
                )
            }
            source.executor()
            // The executor callback runs just before the hand-off.
            consumer.consumeVideoFrame(external)
            // Reached only when consumeVideoFrame did not throw, so pushedCount never counts a
            // failed push.
            source.beforeFrameHook(frame)
        } catch (_: IllegalArgumentException) {
            source.skipHook(frame)
            source.afterFrameHook()
        } catch (throwable: Throwable) {
            source.failureHook(frame, throwable.javaClass.simpleName)
            source.afterFrameHook()
        }
    }
}
