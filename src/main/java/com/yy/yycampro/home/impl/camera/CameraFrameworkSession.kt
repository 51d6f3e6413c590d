/*
 * Tracks one camera framework session: a snapshot of preparation state and last error, session
 * flags, and a map of shared in-flight operations. All mutable state is guarded by one lock, which
 * is also handed to the state holder that publishes snapshots on the event bus. A failed backend
 * ready future is recorded as a backend error through failWith, which stops changing the snapshot
 * once closed is set.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.camera.integration.CameraBackend
import com.yy.yycampro.camera.integration.CameraIntegrationError
import com.yy.yycampro.camera.integration.FrameworkSnapshot
import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate
import com.yy.yycampro.video.adapter.thunder.ThunderVideoAdapter
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import com.yy.yycampro.video.sdk.VideoFramework
import unnamed.CameraBackendHost
import unnamed.CameraCallResult
import unnamed.CameraEventBus
import unnamed.CaptureVideoConfig
import unnamed.FrameworkStateHolder
import unnamed.SessionState
import unnamed.VideoSdkProvider
import java.util.LinkedHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds the camera framework snapshot and runs each named operation once,
 * until that operation completes exceptionally.
 */
class CameraFrameworkSession(
    val capability: DefaultVideoCapabilitySession,
    val backend: CameraBackendHost,
    val thunderAdapter: ThunderVideoAdapter,
    val videoSdk: VideoSdkProvider,
    eventBus: CameraEventBus,
) {
    /**
     * Volatile so that a future stored on one thread is seen by readers on other threads without
     * taking the lock.
     */
    @Volatile
    var startFuture: CompletableFuture<*>? = null

    var captureConfig: CaptureVideoConfig? = null

    val framework = VideoFramework(capability)
    val lock = Any()
    val closed = AtomicBoolean(false)
    val pendingFutures = LinkedHashMap<String, CompletableFuture<Any?>>()

    /**
     * Each new session takes the next value of the counter shared in the companion, so frame ids
     * keep rising across every session created.
     */
    var snapshot: FrameworkSnapshot =
        FrameworkSnapshot(
            FrameworkSnapshot.State.PREPARING,
            CameraBackend.CAMERA_MODULE,
            frameId = frameIdCounter.incrementAndGet()
        )

    var sessionState = SessionState(false, false, false, null)
    /**
     * The lambda reads the snapshot property each time it runs, so the holder sees the latest copy
     * rather than the first one.
     */
    val stateCallback = FrameworkStateHolder(eventBus, lock) { snapshot }

    /**
     * Declared after lock, closed and snapshot: if the ready future has already completed,
     * whenComplete runs failWith during construction and needs those fields set. The returned
     * future still fails whenever the backend does.
     */
    val initFuture = backend.readyFuture
        .thenApply { Unit }
        .whenComplete { _, error ->
            if (error != null) {
                failWith(CameraIntegrationError(CameraFailureReason.BACKEND_ERROR, error.message))
            }
        }

    fun computeOnce(
        name: String,
        block: () -> CompletableFuture<*>
    ): CompletableFuture<Any?> {
        val created: CompletableFuture<Any?>
        // Only the lookup and the insert are locked, so concurrent callers with one name get the
        // same future. The block runs outside the lock, so slow or reentrant work never holds it.
        synchronized(lock) {
            val existing = pendingFutures[name]
            if (existing != null && !existing.isCompletedExceptionally) {
                return existing
            }
            val future = CompletableFuture<Any?>()
            pendingFutures[name] = future
            created = future
        }
        // A block that throws becomes a failed future, so callers get a failed future and the next
        // call with this name runs the block again.
        val source: CompletableFuture<*> = try {
            block()
        } catch (throwable: Throwable) {
            CompletableFuture<Any?>().apply { completeExceptionally(throwable) }
        }
        // Forward the block's outcome to the future handed out to callers.
        source.whenComplete { value: Any?, error: Throwable? ->
            if (error != null) {
                created.completeExceptionally(error)
            } else {
                created.complete(value)
            }
        }
        return created
    }

    fun failWith(error: CameraIntegrationError?) {
        synchronized(lock) {
            if (!closed.get()) {
                snapshot = snapshot.copy(lastError = error)
            }
        }
    }

    fun startWith() {
        synchronized(lock) {
            if (closed.get()) {
                CameraCallResult.Failure(
                    CameraFailureReason.NOT_INITIALIZED,
                    message = "VideoFramework \u88c5\u914d\u5df2\u8fdb\u5165\u91ca\u653e"
                )
            } else {
                val enabled = if (!backend.released.get()) {
                    val beautyDelegate: CameraBeautyDelegate = backend.beautyDelegate
                    // The delegate's own lock is taken while the session lock is held, so code
                    // that needs both locks has to take them in this order.
                    val idle = synchronized(beautyDelegate.lock) {
                        !beautyDelegate.released && !beautyDelegate.suspended
                    }
                    if (idle && backend.failure == null) {
                        backend.beautyDelegate.setEnabled(true)
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
                if (!enabled) {
                    CameraCallResult.Failure(CameraFailureReason.BACKEND_ERROR, message = backend.failure?.message)
                    failWith(CameraIntegrationError(CameraFailureReason.BACKEND_ERROR, backend.failure?.message))
                } else {
                    sessionState = sessionState.copy(pending = false, beautyEnabled = backend.failure == null)
                }
            }
        }
    }

    companion object {
        val frameIdCounter = AtomicLong()
    }
}
