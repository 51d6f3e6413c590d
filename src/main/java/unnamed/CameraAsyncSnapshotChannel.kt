/*
 * Hands pipeline frames to the async snapshot observer on a thread of its own. While a request is
 * pending, the newest frame is kept (a frame it replaces counts as dropped) and dispatch posts it
 * to the observer; the next request is made cadenceMs later. A new target bumps the generation, so
 * work of the old one stops.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class CameraAsyncSnapshotChannel {
    val lock = Any()
    val observerRef = AtomicReference<AsyncFrameSnapshotObserver?>(null)
    val pendingRequest = AtomicReference<Any?>(null)
    val latestFrame = AtomicReference<CameraFrameSnapshot?>(null)
    val receivedFrames = AtomicLong()
    val droppedFrames = AtomicLong()
    private val deliveredFrames = AtomicLong()
    private val failedFrames = AtomicLong()
    var generation = 0L
    var handler: Handler? = null
    var handlerThread: HandlerThread? = null
    val capturing = AtomicBoolean(false)
    private var options = AsyncSnapshotOptions()

    fun setSnapshotTarget(observer: AsyncFrameSnapshotObserver?, options: AsyncSnapshotOptions) {
        synchronized(lock) {
            generation++
            handler = null
            handlerThread?.quitSafely()
            handlerThread = null
            capturing.set(false)
            observerRef.set(observer)
            this.options = options
            latestFrame.set(null)
            pendingRequest.set(null)
            if (observer == null) return
            val thread = HandlerThread("YYCameraAsyncSnapshot").also { it.start() }
            handlerThread = thread
            handler = Handler(thread.looper)
            pendingRequest.set(generation)
        }
    }

    /** Called under lock once a frame is stored: posts it to the observer, one at a time. */
    fun dispatch() {
        val handler = handler ?: return
        if (!capturing.compareAndSet(false, true)) return
        val requestGeneration = generation
        handler.post {
            val frame = latestFrame.getAndSet(null)
            val observer = observerRef.get()
            if (frame != null && observer != null) {
                pendingRequest.set(null)
                try {
                    observer.onSnapshot(frame)
                    deliveredFrames.incrementAndGet()
                } catch (error: Throwable) {
                    failedFrames.incrementAndGet()
                }
            }
            capturing.set(false)
            synchronized(lock) {
                if (generation == requestGeneration) {
                    this.handler?.postDelayed({
                        synchronized(lock) { if (generation == requestGeneration) pendingRequest.set(requestGeneration) }
                    }, options.cadenceMs)
                }
            }
        }
    }

    fun debugInfo(): CameraAsyncFrameSnapshotDebugInfo = CameraAsyncFrameSnapshotDebugInfo(
        enabled = observerRef.get() != null,
        pending = pendingRequest.get() != null || capturing.get(),
        captured = receivedFrames.get(),
        delivered = deliveredFrames.get(),
        dropped = droppedFrames.get(),
        failed = failedFrames.get(),
    )
}
