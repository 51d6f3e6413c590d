/*
 * One Function2 class serves as the (result, error) completion callback for many
 * CompletableFutures. kind picks the branch in invoke, and first, second and third hold that
 * branch's captured objects, cast back on each call. Most branches update owner state under the
 * owner's lock and settle the downstream future after leaving it. The constructors differ only in
 * argument order, so each object must sit where its kind's branch reads it, or invoke throws
 * ClassCastException.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.os.Handler
import android.os.Looper
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.integration.CameraIntegrationError
import com.yy.yycampro.egl.core.GlExecutor
import com.yy.yycampro.home.impl.camera.AppCameraAdapter
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSetupFragment
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import androidx.camera.core.impl.SessionConfig

// 多个 CompletableFuture 完成回调共用的实现，按 kind 区分具体逻辑
class CompletionLambda : Function2<Any?, Any?, Any> {
    /**
     * The kinds are: 0 camera adapter operation, 1 camera root cleanup, 2 pipeline completion, 3
     * coordinator, 4 and 6 session configure, 5 readiness across several steps, 7 session control,
     * 8 GL executor task. Any other value, including 9, posts a screen-capture result.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(future: CompletableFuture<*>, fragment: ScreenRecordSetupFragment, run: ScreenCaptureRun) {
        // Kind 9 matches no numbered branch, so invoke sends it to the else branch.
        kind = 9
        second = future
        first = fragment
        third = run
    }

    constructor(first: Any?, third: Any?, future: CompletableFuture<*>, kind: Int) {
        this.kind = kind
        this.first = first
        this.third = third
        second = future
    }

    constructor(first: Any?, kind: Int, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Under session.lock, the action runs only if this future is still the session's
     * pendingFuture, the session is not released and no error arrived. The outcome is chosen
     * outside the lock: an error wins, otherwise a released session fails the future as CANCELLED,
     * otherwise the future completes. Example: with no error but a newer pendingFuture in place,
     * the action is skipped yet the future still completes normally.
     */
    private fun onConfigureComplete(result: Any?, error: Any?): Any {
        val session = first as DefaultVideoCapabilitySession
        val future = second as CompletableFuture<Unit>
        val action = third as () -> Any?
        val throwable = error as Throwable?
        val released = synchronized(session.lock) {
            if (session.pendingFuture === future) {
                if (!session.released && throwable == null) {
                    action()
                }
                session.pendingFuture = null
            }
            // Read inside the lock so the outcome below uses the same released value the action
            // check saw.
            session.released
        }
        if (throwable != null) {
            future.completeExceptionally(throwable)
        } else if (released) {
            future.completeExceptionally(
                VideoSessionException(
                    VideoFailureReason.CANCELLED,
                    "\u914d\u7f6e\u5b8c\u6210\u524d\u6839\u5df2\u91ca\u653e"
                )
            )
        } else {
            future.complete(Unit)
        }
        return Unit
    }

    /**
     * Removes the posted task from the handler queue, then drops the future from pendingFutures
     * under executor.lock. The result and error are ignored.
     */
    private fun onExecutorTaskComplete(result: Any?, error: Any?): Any {
        val executor = first as GlExecutor
        val task = third as GlTaskRunnable
        val future = second as CompletableFuture<*>
        executor.handler.removeCallbacks(task)
        synchronized(executor.lock) {
            executor.pendingFutures.remove(future)
        }
        return Unit
    }

    override fun invoke(result: Any?, error: Any?): Any {
        return when (kind) {
            0 -> {
                val adapter = first as AppCameraAdapter
                val future = second as CompletableFuture<Unit>
                val operation = third as CameraOperation
                val throwable = error as Throwable?
                if (throwable == null) {
                    // The fields are cleared only on success, and only if they still point at this
                    // future and operation, so a newer operation started meanwhile keeps its own
                    // entries.
                    synchronized(adapter) {
                        if (adapter.currentFuture === future) {
                            adapter.currentFuture = null
                        }
                        if (adapter.currentOperation === operation) {
                            adapter.currentOperation = null
                        }
                    }
                }
                if (throwable == null) {
                    future.complete(Unit)
                } else {
                    future.completeExceptionally(throwable)
                }
                Unit
            }
            1 -> {
                val root = third as ThunderCameraRoot
                val future = second as CompletableFuture<Unit>
                val throwable = error as Throwable?
                val cause = throwable ?: first as Throwable?
                val lock = root.lock
                // as binds tighter than ?:, so cause is this stage's error, or else first read as
                // an earlier Throwable. Example: this stage succeeds but first holds an exception,
                // so cleanupDone is left untouched, cleanupError gets CLEANUP_PENDING and the
                // future fails.
                if (cause == null) {
                    synchronized(lock) {
                        root.cleanupDone = true
                        root.cleanupError = null
                    }
                    future.complete(Unit)
                } else {
                    synchronized(lock) {
                        root.cleanupError = CameraIntegrationError(
                            CameraIntegrationError.Code.CLEANUP_PENDING,
                            cause.message,
                            cause
                        )
                    }
                    future.completeExceptionally(cause)
                }
                Unit
            }
            // Passes the captured objects in the order first, third, second to match the
            // parameters of onPipelineCompletion.
            2 -> CameraCaptureServiceImpl.onPipelineCompletion(
                first as CameraCaptureServiceImpl,
                third as DefaultVideoSession,
                second as CompletableFuture<*>,
                result as Void?,
                error as Throwable?
            )
            3 -> {
                val coordinator = first as CaptureCoordinator
                // Ref.ObjectRef is read only when the callback fires, so its future can be
                // assigned after this callback is created.
                val futureRef = second as Ref.ObjectRef<*>
                val cause = third as Throwable?
                val throwable = error as Throwable?
                val element = futureRef.element
                // On success, the earlier cause held in third goes to completeWith. On failure,
                // that cause is combined with this error.
                if (throwable == null) {
                    coordinator.completeWith(cause, element as CompletableFuture<*>)
                } else {
                    val future = element as CompletableFuture<*>
                    val combined = CaptureCoordinator.combineErrors(cause, throwable)
                    future.completeExceptionally(combined)
                }
                Unit
            }
            // Same pending-future check as kind 6, but a released session only skips the action
            // and the future still completes normally.
            4 -> {
                val session = first as CapabilitySession
                val future = second as CompletableFuture<Unit>
                val action = third as () -> Any?
                val throwable = error as Throwable?
                synchronized(session.lock) {
                    if (session.pendingFuture === future) {
                        if (!session.released && throwable == null) {
                            action()
                        }
                        session.pendingFuture = null
                    }
                }
                if (throwable == null) {
                    future.complete(Unit)
                } else {
                    future.completeExceptionally(throwable)
                }
                Unit
            }
            5 -> {
                // Failures accumulate in the errors list held in first, and a success sets ready
                // under session.lock.
                val errors = first as ArrayList<Throwable>
                val session = second as CapabilitySession
                val futureRef = third as Ref.ObjectRef<*>
                val throwable = error as Throwable?
                if (throwable != null) {
                    errors.add(throwable)
                } else {
                    synchronized(session.lock) {
                        session.ready = true
                    }
                }
                // Every call tries to settle the future, and a CompletableFuture keeps only its
                // first completion. The identity filter keeps primary out of its own list because
                // Throwable.addSuppressed rejects self-suppression.
                val primary = errors.firstOrNull()
                if (primary == null) {
                    (futureRef.element as CompletableFuture<Unit>).complete(Unit)
                } else {
                    // 其余异常作为 suppressed 附加到第一个异常上
                    errors.drop(1).filter { it !== primary }.forEach { primary.addSuppressed(it) }
                    (futureRef.element as CompletableFuture<Unit>).completeExceptionally(primary)
                }
                Unit
            }
            6 -> onConfigureComplete(result, error)
            // Wraps the outcome and config in a SessionControlTask and submits it to the session.
            // If submit refuses it, the future fails with a RELEASED error instead.
            7 -> {
                val session = first as DefaultVideoSession
                val future = second as CompletableFuture<Unit>
                val config = third as SessionConfig
                val throwable = error as Throwable?
                if (!session.submit(SessionControlTask(2, session, future, throwable, config))) {
                    future.completeExceptionally(
                        DefaultVideoSession.createError(
                            VideoFailureReason.RELEASED,
                            "\u4f1a\u8bdd\u63a7\u5236\u5df2\u5173\u95ed"
                        )
                    )
                }
                Unit
            }
            8 -> onExecutorTaskComplete(result, error)
            else -> {
                val future = second as CompletableFuture<*>
                val fragment = first as ScreenRecordSetupFragment
                val run = third as ScreenCaptureRun
                val throwable = error as Throwable?
                Handler(Looper.getMainLooper()).post(ScreenCaptureResultTask(throwable, future, fragment, run))
                Unit
            }
        }
    }
}
