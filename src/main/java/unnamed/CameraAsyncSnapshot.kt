/*
 * Runs camera frame snapshots on a dedicated handler thread. setSnapshotTarget tears down any
 * previous worker, stores the new source and config, and starts a fresh thread only when a source
 * is given. requestSnapshot then posts one SnapshotRunnable at a time, guarded by the running
 * flag. Each posted runnable carries the current generation number, which goes up on every
 * reconfiguration, so work from an earlier target can be told apart. The atomic counters feed
 * currentState for debugging.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import com.yy.yycampro.camera.log.CameraLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class CameraAsyncSnapshot {
    private val log = CameraLog.logger(CameraLog.Category.FRAME, "CameraAsyncSnapshot")
    private val lock = Any()
    private val snapshotSource = AtomicReference<Callback2?>(null)
    private val snapshotState = AtomicReference(SnapshotConfig())
    private val pendingSnapshot = AtomicReference<Any?>(null)
    private val running = AtomicBoolean(false)
    private val frameCount = AtomicLong(0L)
    private val droppedCount = AtomicLong(0L)
    private val encodedCount = AtomicLong(0L)
    private val errorCount = AtomicLong(0L)
    private val restartCount = AtomicLong(0L)
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null
    private var generation = 0L

    fun setSnapshotTarget(a1: Callback2?, c: SnapshotConfig) {
        synchronized(lock) {
            // Incremented before teardown, so runnables posted for the previous target hold an
            // older generation than the current one.
            generation += 1L
            workerHandler = null
            workerThread?.quitSafely()
            workerThread = null
            running.set(false)
            snapshotSource.set(a1)
            snapshotState.set(c)
            pendingSnapshot.set(null)
            // workerHandler was set to null a few lines above, so only a null source returns early
            // here.
            if (a1 == null || workerHandler != null) return
            val thread = HandlerThread("YYCameraAsyncSnapshot").also { it.start() }
            workerThread = thread
            workerHandler = Handler(thread.looper)
        }
    }

    /**
     * Reports running when a snapshot is pending or a runnable is in flight. All counters are read
     * one by one, so together they are not one atomic snapshot.
     */
    val currentState: CameraAsyncFrameSnapshotDebugInfo
        get() = CameraAsyncFrameSnapshotDebugInfo(
            enabled = snapshotSource.get() != null,
            running = pendingSnapshot.get() != null || running.get(),
            submitted = frameCount.get(),
            dropped = droppedCount.get(),
            encoded = encodedCount.get(),
            errors = errorCount.get(),
            restarts = restartCount.get(),
        )

    fun requestSnapshot() {
        synchronized(lock) {
            val handler = workerHandler
            val requestGeneration = generation
            // compareAndSet lets only one snapshot be in flight at a time. A request made while
            // one is in flight is dropped, not queued.
            if (handler != null && running.compareAndSet(false, true)) {
                val posted = handler.post(SnapshotRunnable(this, requestGeneration, 1))
                // Handler.post returns false when its looper is quitting. The flag is reset then,
                // so later requests are not blocked for good.
                if (!posted) {
                    running.set(false)
                }
            }
        }
    }
}
