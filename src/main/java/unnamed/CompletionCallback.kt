/*
 * One Function2 class stands in for several completion callbacks, chosen by kind. The constructors
 * fix kind, the first one always 0, and place four captured objects into owner, ref, payload and
 * context. invoke then casts those fields, plus its result argument p1 and Throwable argument p2,
 * to the types that kind expects. The kinds release a capture service, run pending actions and
 * release a camera, post a frame capture to the preview thread, finish a video capability session
 * release, start a USB camera after it opens, and settle a video format change. A field of the
 * wrong type for its kind fails with ClassCastException.
 */
package unnamed

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import unnamed.CaptureController
import com.yy.yycampro.camera.impl.capture.FrameCaptureAction
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import com.yy.yycampro.video.source.usb.UsbVideoSource

import java.io.Serializable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException

import kotlin.jvm.internal.Ref
import com.yy.yycampro.camera.impl.capture.CameraSession

/**
 * The public constructors only reorder arguments; overload resolution tells the second and third
 * apart by parameter types, a Serializable third argument versus an ObjectRef fourth argument.
 */
class CompletionCallback(
    val kind: Int,
    val ref: Any?,
    val payload: Any?,
    val context: Any?,
    val owner: Any?,
) : Function2<Any?, Any?, Any?> {
    constructor(
        owner: CameraCaptureServiceImpl,
        ref: Ref.ObjectRef<*>,
        context: ArrayList<*>,
        payload: Ref.ObjectRef<*>,
    ) : this(0, ref, payload, context, owner)

    constructor(
        owner: Any?,
        ref: Any?,
        payload: Serializable?,
        context: Any?,
        kind: Int,
    ) : this(kind, ref, payload, context, owner)

    constructor(
        owner: Any?,
        payload: Any?,
        context: Any?,
        ref: Ref.ObjectRef<*>?,
        kind: Int,
    ) : this(kind, ref, payload, context, owner)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 forwards everything to releaseAsyncStepEleven, with p1 cast to Void? and
                // p2 as the previous step's exception.
                val service = owner as CameraCaptureServiceImpl
                val trailingTask = ref as Ref.ObjectRef<Any?>
                val exceptions = context as ArrayList<Throwable>
                val previousTrailing = payload as Ref.ObjectRef<Any?>
                val previousException = p2 as Throwable?
                return CameraCaptureServiceImpl.releaseAsyncStepEleven(
                    service,
                    trailingTask,
                    exceptions,
                    previousTrailing,
                    p1 as Void?,
                    previousException
                )
            }

            1 -> {
                val future = owner as CompletableFuture<*>
                val runnables = payload as List<() -> Unit>
                val service = context as CameraSession
                val releaseRef = ref as Ref.ObjectRef<Any?>
                val exceptions = ArrayList<Throwable>()
                // The error collector is attached to the incoming future before the runnables run,
                // and it shares the same exceptions list.
                future.handle(HandleAdapter(9, ErrorCollector(exceptions, 6)))
                // A runnable that finishes is removed from pendingActions under the lock; one that
                // throws stays there, its error is kept, and the loop goes on.
                for (runnable in runnables) {
                    try {
                        runnable()
                        synchronized(service.lock) {
                            service.pendingActions?.remove(runnable)
                        }
                    } catch (e: Throwable) {
                        exceptions.add(e)
                    }
                }
                // Any throw while choosing the release future, including a null camera hitting !!,
                // becomes a failed future; if releaseAsync yields null, the camera is released
                // synchronously and the future fails with UnsupportedOperationException.
                val releaseFuture: CompletableFuture<*> = try {
                    val released = synchronized(service.lock) {
                        service.released
                    }
                    if (released) {
                        CompletableFuture.completedFuture(Unit)
                    } else {
                        service.camera?.releaseAsync()
                            ?: run {
                                service.camera!!.release()
                                CompletableFuture<Unit>().apply {
                                    completeExceptionally(UnsupportedOperationException("相机实现未提供异步退出契约"))
                                }
                            }
                    }
                } catch (throwable: Throwable) {
                    FutureUtils.failedFuture(throwable)
                }
                // The release outcome, the collected errors and releaseRef all reach
                // ReleaseResultHandler.
                releaseFuture.whenComplete(
                    CompleteAdapter(
                        9,
                        ReleaseResultHandler(exceptions, 5, service, releaseRef)
                    )
                )
                return Unit
            }

            2 -> {
                val service = owner as CaptureController
                val callback = ref as Ref.ObjectRef<Any?>
                val exposureCompensationRange = payload as Ref.ObjectRef<Any?>
                val exposureCompensationStep = context as CaptureTarget
                // Kind 2 posts a FrameCaptureAction to the preview thread, with a
                // RefReleaseCallback tied to the callback ref.
                service.runOnPreviewThread(
                    FrameCaptureAction(
                        service,
                        exposureCompensationRange,
                        exposureCompensationStep,
                        callback
                    ),
                    RefReleaseCallback(8, callback)
                )
                return Unit
            }

            3 -> {
                val service = owner as DefaultVideoCapabilitySession
                val result = payload as CompletableFuture<Unit>
                val resolvedOutputSizes = context as Throwable?
                val pendingReference = ref as Ref.ObjectRef<*>
                // A CompletionException is unwrapped to its cause below, so the underlying error
                // is reported.
                val completionError = p2 as Throwable?
                val failure = if (completionError is CompletionException) {
                    completionError.cause ?: completionError
                } else {
                    completionError
                }
                // When the context error and the failure both exist and differ, the failure is
                // added as suppressed to the context error; otherwise whichever is non-null is
                // used, so a null context error and failure X give X.
                val suppressedError = if (
                    resolvedOutputSizes != null &&
                    failure != null &&
                    resolvedOutputSizes !== failure
                ) {
                    resolvedOutputSizes.also { it.addSuppressed(failure) }
                } else {
                    failure ?: resolvedOutputSizes
                }
                // On normal completion releaseJob is cleared only if it is still the one in
                // pendingReference, so a newer job is kept.
                if (p2 == null) {
                    synchronized(service.lock) {
                        if (service.releaseJob === pendingReference.element) {
                            service.releaseJob = null
                        }
                    }
                }
                // Session state is reset only when neither error exists.
                if (suppressedError == null) {
                    synchronized(service.lock) {
                        service.currentSession = null
                        service.resolvedEntries.clear()
                        service.pendingEntries.clear()
                    }
                }
                if (suppressedError == null) {
                    result.complete(Unit)
                } else {
                    result.completeExceptionally(suppressedError)
                }
                return Unit
            }

            4 -> {
                // Kind 4: on failure prepareFuture is cleared only if it is still this result, then
                // result fails; on success the start task runs on the executor bound to result.
                val service = owner as UsbVideoSource
                val result = ref as CompletableFuture<Any?>
                val generation = payload as Ref.LongRef
                val format = context as FrameFormat
                val attachment = p1 as UsbAttachment
                val completionError = p2 as Throwable?
                if (completionError != null) {
                    synchronized(service.lock) {
                        if (service.prepareFuture === result) {
                            service.prepareFuture = null
                        }
                    }
                    result.completeExceptionally(completionError)
                } else {
                    service.runOnExecutor(
                        result,
                        UsbCameraStartTask(service, generation.element, attachment, format, result)
                    )
                }
                return Unit
            }

            else -> {
                val service = owner as VideoFormatApplier
                val resolution = ref as VideoResolution
                val fps = payload as VideoFPS
                val result = context as CompletableFuture<Int?>
                val cameraStartResult = p1 as Int?
                val cameraStartError = p2 as Throwable?
                synchronized(service) {
                    var notifyResult = -1
                    // The code is -1 for an error or a null result, else the reported value.
                    val code = if (cameraStartError == null) {
                        cameraStartResult ?: -1
                    } else {
                        -1
                    }
                    // Code 0 counts only if onApplied returns normally, and a throw leaves -1;
                    // other codes pass through, so 2 yields 2.
                    if (code == 0) {
                        try {
                            service.onApplied.invoke(resolution, fps)
                            notifyResult = code
                        } catch (e: Exception) {
                            // 回调异常时结果为 -1
                        }
                    } else {
                        notifyResult = code
                    }
                    // Clearing pendingFuture and completing the result happen under the service's
                    // monitor, so both change together.
                    service.pendingFuture = null
                    result.complete(notifyResult)
                }
                return Unit
            }
        }
    }
}
