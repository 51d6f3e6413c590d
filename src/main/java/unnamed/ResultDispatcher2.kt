// CombinedContext is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.widget.TextView
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.method.UIMethod
import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.impl.capture.CaptureProvider
import com.yy.yycampro.camera.impl.capture.CaptureProviderRegistry
import com.yy.yycampro.camera.integration.CameraIntegrationError
import com.yy.yycampro.camera.integration.FrameworkSnapshot
import com.yy.yycampro.home.impl.HomeServiceImpl
import com.yy.yycampro.home.impl.camera.CameraShutdown
import com.yy.yycampro.home.impl.camera.FrameworkController
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResManagerFragment
import com.yy.yycampro.home.main.ui.debug.DebugPanel
import com.yy.yycampro.home.main.ui.startway.StartWayController
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.RtmpStreamController
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.pipeline.VideoPipeline
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import com.yy.yycampro.video.source.file.FileFrameReader
import com.yy.yycampro.video.source.usb.PermissionContinuation
import com.yy.yycampro.video.source.usb.UsbVideoSource
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import tv.athena.klog.api.KLog
import java.util.concurrent.CompletableFuture
import com.yy.yycampro.home.main.StopRequest
import com.yy.yycampro.video.pipeline.PipelineCallback

// Completion callbacks for futures and deferreds; [kind] selects which one runs.
class ResultDispatcher2(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function2<Any?, Any?, Any?> {

    /**
     * Kind 15 handler. An error fails the attempt's result and discards the attempt. Otherwise
     * input.enable(true) runs only while session.isActive holds for the attempt. A throw from it
     * becomes an EnableResult.Failure with BACKEND_ERROR, and clearPending runs in finally either
     * way. An inactive attempt yields null, so neither branch below runs and the result is left as
     * it is.
     */
    @Suppress("UNCHECKED_CAST")
    private fun completeEnable(value: Any?, error: Any?): Any? {
        val attemptRef = first as Ref.ObjectRef<DefaultVideoCapabilitySession.Attempt>
        val session = second as DefaultVideoCapabilitySession
        val input = value as VideoInputHandle?
        val throwable = error as Throwable?
        if (throwable != null) {
            attemptRef.element.result.completeExceptionally(throwable)
            session.discard(attemptRef.element)
        } else {
            val result: EnableResult? = if (session.isActive(attemptRef.element)) {
                try {
                    attemptRef.element.input.enable(true)
                } catch (e: Throwable) {
                    EnableResult.Failure(CameraFailureReason.BACKEND_ERROR, null, e.message, 2)
                } finally {
                    session.clearPending(attemptRef.element)
                }
            } else {
                null
            }
            // Success is checked again under session.lock because the session may close or switch
            // attempts while enable runs. The result completes with this callback's value only if
            // the session is open, this attempt is still current and it is not cancelled.
            if (result is EnableResult.Success) {
                val current = synchronized(session.lock) {
                    !session.closed && session.currentAttempt === attemptRef.element &&
                        !attemptRef.element.cancelled
                }
                if (current) {
                    attemptRef.element.result.complete(input)
                }
            } else if (result is EnableResult.Failure) {
                // Any Failure, including one built from a thrown exception above, fails the result
                // with OPEN_FAILED and the failure's string form appended to the message, and then
                // discards the attempt.
                attemptRef.element.result.completeExceptionally(
                    VideoSessionException(
                        VideoFailureReason.OPEN_FAILED,
                        "\u542f\u7528\u8f93\u5165\u5931\u8d25\uff1a" + result
                    )
                )
                session.discard(attemptRef.element)
            }
        }
        return Unit
    }

    /**
     * Kind 21 handler. On success the entry and its future are removed from both pending
     * collections under adapter.lock, and the future completes with Unit after the lock is
     * released. On error the future fails with that throwable, and the entry stays in both
     * collections.
     */
    @Suppress("UNCHECKED_CAST")
    private fun finishDetach(value: Any?, error: Any?): Any? {
        val adapter = first as LegacyThunderCameraAdapter
        val entry = second as Pair<*, CompletableFuture<Any?>>
        val throwable = error as Throwable?
        if (throwable == null) {
            synchronized(adapter.lock) {
                adapter.pendingDetaches.remove(entry)
                adapter.pendingFutures.remove(entry.second)
            }
            entry.second.complete(Unit)
        } else {
            entry.second.completeExceptionally(throwable)
        }
        return Unit
    }

    /**
     * Kind 27 handler; value and error are ignored. Only a cancelled open future matters, and only
     * if it is still source.openFuture by identity, checked under source.lock. In that case the
     * device is closed and a new open starts with a fresh future. A future that was already
     * replaced is left alone, so a stale cancellation cannot restart a newer open.
     */
    private fun onOpenFutureDone(value: Any?, error: Any?): Any? {
        val future = first as CompletableFuture<*>
        val source = second as UsbVideoSource
        if (future.isCancelled) {
            synchronized(source.lock) {
                if (source.openFuture === future) {
                    source.closeDevice()
                    source.startOpen(CompletableFuture(), SourceCallback(source, 7))
                }
            }
        }
        return Unit
    }

    /**
     * Dispatches on kind. first and second must be the types each branch casts them to, or a
     * ClassCastException is thrown. Branches return Unit unless they forward to a helper, whose
     * result is returned as is. Any kind not listed, including a negative one, falls through to
     * the else branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?, error: Any?): Any? {
        return when (kind) {
            // Kind 0 does no work on the completing thread; it hands the request, the throwable
            // and the Int code to tracker.executor.
            0 -> {
                val tracker = first as RequestTracker
                val request = second as RequestTracker.Request
                val code = value as Int?
                val throwable = error as Throwable?
                tracker.executor.execute(CompletionRunnable(0, tracker, request, throwable, code))
                Unit
            }
            // Kind 1 releases the camera whether or not the earlier stage failed. The earlier
            // throwable travels in CompletionAction and is acted on only once the release future
            // completes.
            1 -> {
                val shutdown = first as CameraShutdown
                val done = second as CompletableFuture<Any?>
                val throwable = error as Throwable?
                val future = CameraShutdown.releaseCamera(shutdown.camera)
                // The release future is recorded in shutdown.steps under a label, next to any
                // earlier steps.
                shutdown.steps = shutdown.steps + ("\u76f8\u673a\u91ca\u653e" to future)
                val action = CompletionAction(throwable, shutdown, done, 1)
                future.whenComplete(FutureCallback(11, action))
                Unit
            }
            // Kind 2 ignores value and error. A null adapter or an empty selection gives the
            // second colour, and any selected item gives the first.
            2 -> {
                val fragment = first as AudioResManagerFragment
                val label = second as TextView
                var selected: Set<*>? = null
                val adapter = fragment.adapter
                if (adapter != null) {
                    selected = adapter.selectedItems.toSet()
                }
                if (selected != null && !selected.isEmpty()) {
                    label.setTextColor(fragment.resources.getColor(2131099803))
                } else {
                    label.setTextColor(fragment.resources.getColor(2131099791))
                }
                Unit
            }
            // Kind 3 rewrites the framework snapshot under controller.lock. On success the state
            // becomes RELEASED and the earlier error is kept. On failure it becomes
            // CLEANUP_PENDING and the error is replaced by a PIPELINE_ERROR wrapping the
            // throwable. done completes only after the lock is released, so anything chained on it
            // sees the new snapshot.
            3 -> {
                val controller = first as FrameworkController
                val done = second as CompletableFuture<Any?>
                val throwable = error as Throwable?
                synchronized(controller.lock) {
                    val snapshot = controller.snapshot
                    controller.snapshot = FrameworkSnapshot.copyOf(
                        snapshot,
                        if (throwable == null) FrameworkSnapshot.State.RELEASED else FrameworkSnapshot.State.CLEANUP_PENDING,
                        false, false,
                        if (throwable != null) {
                            CameraIntegrationError(
                                CameraIntegrationError.Code.PIPELINE_ERROR,
                                throwable.message, throwable
                            )
                        } else {
                            snapshot.error
                        },
                        46
                    )
                }
                if (throwable == null) {
                    done.complete(Unit)
                } else {
                    done.completeExceptionally(throwable)
                }
                Unit
            }
            // Kind 4 writes state only while check returns true under tracker.lock; otherwise the
            // outcome is dropped. ready is true only for a value of true with no error, so a null
            // value counts as not ready. lastError is overwritten even on success, with null.
            4 -> {
                val tracker = first as ReadinessTracker
                val check = second as GenerationCheck
                val ready = value as Boolean?
                val throwable = error as Throwable?
                synchronized(tracker.lock) {
                    if (check.invoke() as Boolean) {
                        tracker.lastError = throwable
                        tracker.ready = ready == true && throwable == null
                    }
                }
                Unit
            }
            // Kinds 5 to 8 forward to CameraCaptureServiceImpl helpers. In kinds 7 and 8 an
            // earlier Throwable, which may be null, travels in first or second next to this
            // stage's error.
            5 -> CameraCaptureServiceImpl.onStopProviderDone(
                first as CameraCaptureServiceImpl, second as StopRequest,
                value as Unit?, error as Throwable?
            )
            6 -> CameraCaptureServiceImpl.onPipelineStopped(
                first as CameraCaptureServiceImpl, second as VideoPipeline,
                value as Unit?, error as Throwable?
            )
            7 -> CameraCaptureServiceImpl.onCleanupDone(
                first as CameraCaptureServiceImpl, second as Throwable?,
                value as Unit?, error as Throwable?
            )
            8 -> CameraCaptureServiceImpl.completeRelease(
                first as Throwable?, second as CompletableFuture<Any?>,
                value as Unit?, error as Throwable?
            )
            // Kind 9 detaches the frame observer before stopping. A removal failure is kept rather
            // than thrown, so release still goes ahead, and observerRegistered stays true in that
            // case.
            9 -> {
                val session = first as FrameCaptureSession
                val doneRef = second as Ref.ObjectRef<CompletableFuture<Any?>>
                var failure: Throwable? = null
                if (session.observerRegistered) {
                    try {
                        val holder = session.engineHolder
                        val observer = session.frameObserver
                        holder.engine.removeFrameObserver(observer)
                        session.observerRegistered = false
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // A started session stops asynchronously and finishes through CaptureCallback. A
                // session that never started goes straight to finishRelease with the removal
                // failure and the current done future.
                if (session.started) {
                    val future = session.stop()
                    val action = CompletionAction(session, 3, doneRef, failure)
                    future.whenComplete(CaptureCallback(5, action))
                } else {
                    session.finishRelease(failure, doneRef.element)
                }
                Unit
            }
            // Kind 10 drops the provider only when the stage succeeded, locking on the
            // activeProviders collection itself; after a failure the provider stays listed.
            10 -> {
                val registry = first as CaptureProviderRegistry
                val provider = second as CaptureProvider
                if (error as Throwable? == null) {
                    synchronized(registry.activeProviders) {
                        registry.activeProviders.remove(provider)
                    }
                }
                Unit
            }
            // Kind 11 forwards to CombinedContext.b; here the error slot holds a
            // CoroutineContext.Element, not a Throwable.
            11 -> CombinedContext.b(
                first as Array<CoroutineContext>, second as Ref.IntRef,
                value as Unit?, error as CoroutineContext.Element
            )
            // Kind 12 posts the action and the throwable to panel.handler, so they are handled on
            // that handler's thread.
            12 -> {
                val panel = first as DebugPanel
                val action = second as DebugAction
                val throwable = error as Throwable?
                panel.handler.post(PostedAction(panel, 5, action, throwable))
                Unit
            }
            // Kind 13 clears the attempt's pending mark whatever the outcome.
            13 -> {
                val session = first as DefaultVideoCapabilitySession
                val attempt = second as DefaultVideoCapabilitySession.Attempt
                session.clearPending(attempt)
                Unit
            }
            // Kind 14 removes the operation only on success; a failed operation stays in
            // pendingOperations.
            14 -> {
                val session = first as DefaultVideoCapabilitySession
                val operation = second as PendingOperation
                if (error as Throwable? == null) {
                    session.pendingOperations.remove(operation)
                }
                Unit
            }
            15 -> completeEnable(value, error)
            // Kind 16 posts follow-up work for the output only on success; on failure nothing is
            // posted.
            16 -> {
                val pipeline = first as VideoPipeline
                val output = second as VideoOutput
                if (error as Throwable? == null) {
                    pipeline.post(PipelineTask(3, pipeline, output))
                }
                Unit
            }
            // Kind 17 always posts, carrying both the earlier cause and this stage's error.
            17 -> {
                val pipeline = first as VideoPipeline
                val cause = second as Throwable?
                val throwable = error as Throwable?
                pipeline.post(PipelineCallback(pipeline, 15, cause, throwable))
                Unit
            }
            // Kind 18 quits the decode thread only when the stage succeeded, and a throw from
            // quitSafely fails done instead of escaping the callback. On failure the thread is not
            // quit.
            18 -> {
                val done = first as CompletableFuture<Any?>
                val reader = second as FileFrameReader
                val throwable = error as Throwable?
                if (throwable != null) {
                    done.completeExceptionally(throwable)
                } else {
                    try {
                        reader.decodeThread.quitSafely()
                        done.complete(Unit)
                    } catch (e: Throwable) {
                        done.completeExceptionally(e)
                    }
                }
                Unit
            }
            19 -> HomeServiceImpl.onStartResult(
                first as HomeServiceImpl, second as Function1<Any?, Unit>,
                value as Int?, error as Throwable?
            )
            // Kind 20 always fails the late future, with the stage's error or else a CANCELLED
            // VideoSessionException. done completes normally either way.
            20 -> {
                val late = first as CompletableFuture<*>
                val done = second as CompletableFuture<Any?>
                val throwable = error as Throwable?
                late.completeExceptionally(
                    throwable ?: VideoSessionException(
                        VideoFailureReason.CANCELLED,
                        "\u8fdf\u5230\u8f93\u5165\u5df2\u53d6\u6d88"
                    )
                )
                done.complete(Unit)
                Unit
            }
            21 -> finishDetach(value, error)
            // Kind 22 never fails the deferred: it becomes false after a logged error and true on
            // success.
            22 -> {
                val fragment = first as NewRtmpLiveFragment
                val selected = second as CompletableDeferred<Boolean>
                val throwable = error as Throwable?
                if (throwable != null) {
                    KLog.w(fragment.logTag, "ending video: select file source failed", throwable)
                }
                selected.complete(throwable == null)
                Unit
            }
            // Kind 23 schedules stream work on controller.executor only on success.
            23 -> {
                val controller = first as RtmpStreamController
                val stream = second as RtmpStreamController.Stream
                if (error as Throwable? == null) {
                    controller.executor.execute(StreamTask(3, controller, stream))
                }
                Unit
            }
            // Kind 24 releases the controller only on success, and a throw from release fails
            // done. An earlier error is passed to done unchanged.
            24 -> {
                val controller = first as StartWayController
                val done = second as CompletableFuture<Any?>
                val throwable = error as Throwable?
                if (throwable == null) {
                    try {
                        controller.release()
                        done.complete(Unit)
                    } catch (e: Throwable) {
                        done.completeExceptionally(e)
                    }
                } else {
                    done.completeExceptionally(throwable)
                }
                Unit
            }
            // Kind 25 forwards to UIMethod.deliverResult, with the error slot holding a String.
            25 -> UIMethod.deliverResult(
                first as ResultData, second as IApiModule.JsCallback,
                value as Int?, error as String?
            )
            // Kind 26 does nothing once done is complete, so a late answer cannot overwrite it. An
            // error, or a grant that is false or null, fails done. A true grant runs onGranted,
            // and only a throw from it fails done in this branch.
            26 -> {
                val done = first as CompletableFuture<*>
                val onGranted = second as PermissionContinuation
                val granted = value as Boolean?
                val throwable = error as Throwable?
                if (!done.isDone) {
                    if (throwable != null) {
                        done.completeExceptionally(throwable)
                    } else if (granted != true) {
                        done.completeExceptionally(
                            SecurityException("\u5bbf\u4e3b\u62d2\u7edd\u672c\u6b21 USB \u6743\u9650\u8bf7\u6c42")
                        )
                    } else {
                        try {
                            onGranted.invoke()
                        } catch (e: Throwable) {
                            done.completeExceptionally(e)
                        }
                    }
                }
                Unit
            }
            27 -> onOpenFutureDone(value, error)
            else -> {
                val worker = first as RecorderThread
                val done = second as CompletableFuture<Any?>
                val throwable = error as Throwable?
                if (throwable != null) {
                    synchronized(worker) {
                        worker.pendingStop = null
                    }
                    done.completeExceptionally(throwable)
                } else {
                    runCatching {
                        // The finally makes quitSafely run even if encoder.release throws;
                        // runCatching then sends that throw to onFailure.
                        try {
                            worker.encoder.release()
                        } finally {
                            worker.handlerThread.quitSafely()
                        }
                    }.onSuccess {
                        done.complete(Unit)
                    }.onFailure { e ->
                        synchronized(worker) {
                            worker.pendingStop = null
                        }
                        done.completeExceptionally(e)
                    }
                }
                Unit
            }
        }
    }
}
