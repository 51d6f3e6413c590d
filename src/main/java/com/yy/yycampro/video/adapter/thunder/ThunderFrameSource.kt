/*
 * Plugs this adapter into the Thunder external video source lifecycle. The SDK hands over a
 * consumer on initialize, toggles started on start and stop, and drops the consumer on dispose.
 * FramePusher reads these flags before each push, and StateTransitionTask sets released, after
 * which the source cannot be re-armed.
 */
package com.yy.yycampro.video.adapter.thunder

import com.pelmezo.livesdk.ThunderExternalVideoSource
import com.pelmezo.livesdk.ThunderVideoFrameConsumer
import unnamed.VideoTextureFrame

internal class ThunderFrameSource(
    val timestampMapper: (Long) -> Long,
    val clock: () -> Boolean,
    val executor: () -> Unit,
    val beforeFrameHook: (VideoTextureFrame) -> Unit,
    val afterFrameHook: () -> Unit,
    val failureHook: (VideoTextureFrame, String) -> Unit,
    val skipHook: (VideoTextureFrame) -> Unit,
) : ThunderExternalVideoSource() {

    /**
     * Written by SDK lifecycle callbacks and by StateTransitionTask, and read by FramePusher
     * without the adapter lock, hence volatile.
     */
    @Volatile var consumer: ThunderVideoFrameConsumer? = null
    @Volatile var started: Boolean = false
    @Volatile var released = false

    override fun getThunderVideoBufferType(): Int {
        return 2
    }

    override fun onInitialize(videoFrameConsumer: ThunderVideoFrameConsumer): Boolean {
        // Nothing resets released, so a detached source refuses both initialize and start.
        if (released) return false
        consumer = videoFrameConsumer
        // Re-initializing clears started, so frames wait for a fresh onStart.
        started = false
        return true
    }

    override fun onStart(): Boolean {
        if (released) return false
        started = true
        return true
    }

    override fun onStop(): Boolean {
        started = false
        return true
    }

    override fun onDispose(): Boolean {
        started = false
        consumer = null
        return true
    }

}
