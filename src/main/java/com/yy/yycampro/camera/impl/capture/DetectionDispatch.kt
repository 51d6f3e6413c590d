/*
 * Wraps a cached NV21 frame into a VideoFrame and hands it to the dispatcher. Before delivery it
 * checks the open flag and the generation three times: before the listener call, after it, and
 * again just before handing the frame on. The flushing flag admits one frame at a time. The raw
 * frame keeps its release callback until the VideoFrame is built; after that, closing the
 * VideoFrame releases it. Every path that doesn't deliver increments submittedCount.
 */
package com.yy.yycampro.camera.impl.capture

import com.yy.yycampro.video.api.VideoPixelFormat
import com.yy.yycampro.video.api.VideoTimeDomain

import unnamed.CacheEntry
import unnamed.FrameIdentity
import unnamed.TaskInvoker
import unnamed.ValueHolder
import unnamed.VideoFrame

/**
 * Delivers one retained NV21 frame through CameraPixelFrameDispatcher.
 *
 * Frames of a closed dispatcher or of another generation are counted and released.
 */
internal class DetectionDispatch(private val receiver: CameraPixelFrameDispatcher) : (CacheEntry) -> Unit {

    override fun invoke(frame: CacheEntry) {
        if (!receiver.open.get() || frame.generation != receiver.onDispatch()) {
            receiver.submittedCount.incrementAndGet()
            frame.onRelease()
            return
        }
        var current: VideoFrame? = null
        var flushOwned = false
        var released = false
        try {
            // phase stores the dispatching thread id on first use; 0 means unset, and a failure to
            // read the id leaves it 0.
            if (receiver.phase == 0) {
                receiver.phase = try {
                    android.os.Process.myTid()
                } catch (e: Throwable) {
                    0
                }
            }
            // idleCallback is read before and after the listener call, and the difference is
            // recorded in pendingFrames along with the second reading.
            val enqueueAt = receiver.idleCallback()
            val frameListener = try {
                receiver.frameHandler?.invoke(frame)
            } catch (e: Throwable) {
                null
            }
            val overwriteAt = receiver.idleCallback()
            receiver.pendingFrames.record(overwriteAt - enqueueAt, overwriteAt)
            receiver.droppedCount.incrementAndGet()
            // The state may have changed while the listener ran, so the open flag and the
            // generation are checked again.
            if (!receiver.open.get() || frame.generation != receiver.onDispatch()) {
                receiver.submittedCount.incrementAndGet()
                released = true
                frame.onRelease()
                return
            }
            // Only one frame can hold the flushing flag; a frame arriving while another holds it
            // is released here.
            if (!receiver.flushing.compareAndSet(false, true)) {
                receiver.submittedCount.incrementAndGet()
                released = true
                frame.onRelease()
                return
            }
            flushOwned = true
            val identity = FrameIdentity(
                receiver.token,
                frame.frameIndex,
                frame.timestampNs,
                VideoTimeDomain.MONOTONIC,
                receiver.idleCallback()
            )
            // From here on the wrapped frame owns the release callback.
            val capturedVideoFrame = VideoFrame(
                identity,
                frame.width,
                frame.height,
                VideoPixelFormat.NV21,
                frame.bytes,
                ValueHolder(frameListener),
                TaskInvoker(receiver, overwriteAt, 0),
                frame.onRelease
            )
            current = capturedVideoFrame
            if (receiver.open.get() && frame.generation == receiver.onDispatch()) {
                // When onDispatch2 returns false the frame wasn't taken, so it is closed here.
                if (receiver.onDispatch2(capturedVideoFrame)) {
                    receiver.deliveredCount.incrementAndGet()
                } else {
                    receiver.submittedCount.incrementAndGet()
                    capturedVideoFrame.close()
                }
                return
            }
            receiver.submittedCount.incrementAndGet()
            capturedVideoFrame.close()
            return
        } catch (e: Throwable) {
            // Once the VideoFrame exists, closing it releases the frame. Before that, the flushing
            // flag and the raw release are undone by hand, and released prevents a second release.
            if (current != null) {
                current.close()
            } else {
                if (flushOwned) {
                    receiver.flushing.set(false)
                }
                if (!released) {
                    frame.onRelease()
                }
            }
            receiver.submittedCount.incrementAndGet()
        }
    }
}
