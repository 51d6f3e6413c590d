/*
 * Packs one deferred camera or video operation into a callable object. taskType selects a branch
 * in invoke, and receiver and argument are cast to whatever that branch needs. Callers build a
 * task from a code and two operands and pass it to schedulers, executors or future callbacks,
 * where invoke runs the work and returns its result or Unit. Several branches read or write shared
 * fields only under the owning object's lock. Some tasks wrap others: a type 3 task guards a type
 * 4 timeout task, and both are built by CameraDeviceController.close.
 */
package unnamed

import com.pelmezo.livesdk.ThunderCustomVideoSource
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.impl.capture.CameraPixelDetectionQueue
import com.yy.yycampro.camera.impl.capture.CameraPixelFrameDispatcher
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.home.impl.camera.AppCameraAdapter
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import com.yy.yycampro.video.adapter.thunder.ThunderVideoSourceOwner
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/**
 * Each instance carries a branch code and two untyped operands, and the pair must match what the
 * branch casts them to; a mismatch throws ClassCastException only when invoke runs.
 */
class CameraTask(
    @JvmField val taskType: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
) : () -> Any? {

    // The binder is not retained; this task only reports the result to the callback.
    constructor(
        binder: CameraPreviewBinder,
        callback: ResultCallback2,
        result: CameraFrameCaptureResult
    ) : this(26, callback, result)

    /**
     * Builds one log line of space-separated key=value pairs. The queue counters are read together
     * inside queue.lock so they form one consistent view, and the wait, detect and upload-wait
     * percentiles and the dispatcher counters are appended after it.
     */
    private fun describeDetectionStats(): Any {
        val queue = receiver as CameraPixelDetectionQueue
        val dispatcher = argument as CameraPixelFrameDispatcher
        // pendingFrame is a single field, so it is reported as 0 when null and 1 otherwise.
        val queueState = synchronized(queue.lock) {
            "nv21Ready=${queue.nv21Ready} detectQueuePending=${if (queue.pendingFrame == null) 0 else 1}" +
                " detectQueueInFlight=${queue.inFlightCount} detectQueueReplaced=${queue.replacedCount}" +
                " detectQueueRejected=${queue.rejectedCount} detectQueueFailed=${queue.failedCount}"
        }
        val waitStats = queue.waitStats.snapshot(true)
        val queueSummary = "$queueState detectQueueWaitP50Ns=${waitStats.p50} detectQueueWaitP95Ns=${waitStats.p95}"
        val detectStats = dispatcher.detectStats.snapshot(true)
        val uploadWaitStats = dispatcher.uploadWaitStats.snapshot(true)
        val dispatcherSummary = "detectThreadId=${dispatcher.detectThreadId}" +
            " pixelDetected=${dispatcher.detectedCount.get()}" +
            " pixelSubmitted=${dispatcher.submittedCount.get()}" +
            " pixelDropped=${dispatcher.droppedCount.get()}" +
            " detectTotalNs=${detectStats.total} detectP50Ns=${detectStats.p50} detectP95Ns=${detectStats.p95}" +
            " uploadWaitP50Ns=${uploadWaitStats.p50} uploadWaitP95Ns=${uploadWaitStats.p95}"
        return "$queueSummary $dispatcherSummary"
    }

    /**
     * Settles the registration's readyFuture. A recorded failure takes priority; if there is none,
     * a registration already closed, read under registry.lock, fails with IllegalStateException;
     * otherwise the future completes with Unit.
     */
    private fun completeBeautyRegistration(): Any {
        val registry = receiver as BeautyRegistry
        val registration = (argument as Ref.ObjectRef<*>).element as BeautyRegistry.Registration
        var failure = registration.failure
        if (failure == null) {
            val closed = synchronized(registry.lock) { registration.closed }
            failure = if (closed) IllegalStateException("Beauty 注册目标在就绪前已关闭") else null
        }
        val readyFuture = registration.readyFuture
        if (failure == null) {
            readyFuture.complete(Unit)
        } else {
            readyFuture.completeExceptionally(failure)
        }
        return Unit
    }

    /**
     * Dispatches on taskType. Every code not listed, including negative ones, falls into the else
     * branch, which stores a FrameSpec in a capability session's outputConfigState.
     */
    override fun invoke(): Any? = when (taskType) {
        // Binds a custom Thunder source under the owner id app-screen-record. If this exact source
        // is already pending under that owner and the controller is not degraded, the existing
        // binding is returned and nothing is replaced.
        0 -> {
            val controller = receiver as ThunderVideoSourceController
            val source = argument as ThunderCustomVideoSource
            val pendingBinding = synchronized(controller.lock) { controller.pending }
            if (pendingBinding != null && pendingBinding.source === source
                && pendingBinding.binding.ownerId == "app-screen-record"
                && !synchronized(controller.lock) { controller.degraded }
            ) {
                pendingBinding.binding
            } else {
                // The sequence is incremented inside the lock, so concurrent calls get distinct
                // numbers; for example, sequence 4 gives a binding numbered 5.
                val binding = synchronized(controller.lock) {
                    ThunderVideoSourceBinding("app-screen-record", ++controller.sequence, ThunderVideoSourceOwner.OVERRIDE)
                }
                // Only a zero result from replaceSource records the new binding. Any other result
                // returns null and leaves pending and current unchanged.
                if (controller.replaceSource(source) == 0) {
                    val (displacedPending, previousBinding) = synchronized(controller.lock) {
                        // The displaced pending binding is read, the new one stored and current read
                        // in the same locked block, so both are captured consistently with the swap.
                        val displaced = controller.pending
                        controller.pending = ThunderVideoSourceController.Binding(binding, source)
                        displaced to controller.current
                    }
                    // Displaced sources are stopped, but the new source never is. A previous
                    // source that is the same as the old pending one is skipped so it is not
                    // stopped twice.
                    val pendingSource = displacedPending?.source
                    if (pendingSource != null && pendingSource !== source) {
                        ThunderVideoSourceController.stopSource(pendingSource)
                    }
                    val previousSource = previousBinding?.source
                    if (previousSource != null && previousSource !== source && previousSource !== pendingSource) {
                        ThunderVideoSourceController.stopSource(previousSource)
                    }
                    binding
                } else null
            }
        }
        // Shuts both adapters down in parallel. A null adapter or a null result becomes an already
        // completed future, and a synchronous throw becomes a failed future, so every step still
        // runs and allOf fails if any step fails.
        1 -> {
            val adapter = receiver as AppCameraAdapter?
            val cameraAdapter = argument as LegacyThunderCameraAdapter?
            CompletableFuture.allOf(
                (try { (if (adapter != null) adapter.stop2() else null) ?: CompletableFuture.completedFuture(Unit) } catch (t: Throwable) { CommonHelpers.failedFuture(t) }),
                (try { (if (adapter != null) adapter.release() else null) ?: CompletableFuture.completedFuture(Unit) } catch (t: Throwable) { CommonHelpers.failedFuture(t) }),
                (try { (if (cameraAdapter != null) cameraAdapter.releaseAll() else null) ?: CompletableFuture.completedFuture(Unit) } catch (t: Throwable) { CommonHelpers.failedFuture(t) })
            ).thenApply(FunctionAdapter(4, AppCameraControllerCallbacks(12)))
        }
        // Stops a capture session. It marks the session inactive, cancels any outstanding
        // stopFuture, enters STOPPING, records the stop time and resets the stats, then waits for
        // the pipeline to become idle before StopCompletionHandler settles returnValue. Any
        // exception thrown along the way fails returnValue instead of escaping.
        2 -> {
            val session = receiver as CameraSession
            val returnValue = argument as CompletableFuture<Any?>
            try {
                session.isActive = false
                // A caller waiting on the old stopFuture receives a CancellationException, and the
                // field is then cleared so the same future is not cancelled again.
                session.stopFuture?.completeExceptionally(CancellationException("Camera2 stopped"))
                session.stopFuture = null
                session.setState(CameraCaptureState.STOPPING)
                val statsTracker = session.statsTracker
                statsTracker.stoppedAt = statsTracker.clock.now()
                statsTracker.setRunning(false)
                statsTracker.reset()
                CameraSession.setPhase(session, 3)
                session.pipeline().awaitIdle()
                    .whenComplete(BiConsumerAdapter(15, StopCompletionHandler(returnValue, session, 0)))
            } catch (t: Throwable) {
                returnValue.completeExceptionally(t)
            }
            Unit
        }
        3 -> {
            // Runs the timeout task only while the close is still pending.
            val returnValue = receiver as CompletableFuture<Any?>
            if (!returnValue.isDone) (argument as CameraTask).invoke()
            Unit
        }
        // Reports a close timeout. It builds a CameraError with reason SERVICE_ERROR, the flag
        // true and the camera id, logs the message at info level and passes the error to the
        // controller's errorCallback. An exception from the callback is logged and swallowed, so
        // this branch always returns Unit.
        4 -> {
            val cameraId = receiver as String?
            val session = argument as CameraDeviceController
            // A null cameraId produces the text "Camera null close timed out after 5000ms".
            val message = "Camera $cameraId close timed out after 5000ms" +
                "; waiting for onClosed, input Surface remains owned"
            val error = CameraError(CameraErrorReason.SERVICE_ERROR, message, true, cameraId)
            val logger = session.logger
            logger.info(message)
            try {
                session.errorCallback.invoke(error)
            } catch (t: Throwable) {
                logger.error("Camera2 关闭超时回调失败", t)
            }
            Unit
        }
        5 -> describeDetectionStats()
        6 -> completeBeautyRegistration()
        // Types 7 through 13 forward both operands to static helpers on CameraCaptureServiceImpl
        // in each helper's parameter order; for types 8 and 12 the service instance is the second
        // argument.
        7 -> CameraCaptureServiceImpl.resolvePendingReference(
            receiver as CameraCaptureServiceImpl,
            argument as AtomicReference<Any>
        )

        8 -> CameraCaptureServiceImpl.attachVideoSource(
            receiver as VideoSource,
            argument as CameraCaptureServiceImpl
        )

        9 -> CameraCaptureServiceImpl.bindEffectRenderer(
            receiver as DefaultVideoSession,
            argument as VideoEffectRenderWrapper
        )

        10 -> {
            CameraCaptureServiceImpl.notifyPreviewListener(receiver as Function1<Throwable?, Unit>, argument as PreviewListener)
        }

        11 -> {
            CameraCaptureServiceImpl.notifyEventHandler(receiver as Function1<Any?, Unit>, argument as ViewCallbacks)
        }

        12 -> CameraCaptureServiceImpl.registerFrameListener(
            receiver as FrameListener3,
            argument as CameraCaptureServiceImpl
        )

        13 -> {
            CameraCaptureServiceImpl.consumeObjectRef(receiver as CameraCaptureServiceImpl, argument as Ref.ObjectRef<Any?>)
        }

        // Types 14, 24 and 25 return the result of their async setter rather than Unit.
        14 -> {
            (receiver as AsyncPlayerConfig).setFileAudioSinkAsync(argument as FileAudioSink)
        }

        // Types 15 through 23 act on a CameraModuleService. The bare casts smart-cast receiver and
        // argument for the calls that follow, and a failed cast throws before any service call is
        // made.
        15 -> {
            receiver as CameraModuleService
            argument as ViewCallbacks
            receiver.service.removeCameraEventHandler(argument)
            Unit
        }

        16 -> {
            receiver as CameraModuleService
            argument as FrameListener3
            receiver.service.removeFrameObserver(argument)
            Unit
        }

        // Types 17 and 20 through 22 return the service call's result directly, while 15, 16, 18
        // and 23 return Unit.
        17 -> {
            receiver as CameraModuleService
            argument as CameraStabilizationMode
            receiver.service.setCameraStabilizationMode(argument)
        }

        18 -> {
            receiver as CameraModuleService
            // A null argument clears the frame processor.
            argument as CameraFrameProcessor?
            receiver.frameProcessor = argument
            Unit
        }

        19 -> {
            receiver as CameraModuleService
            val service = receiver.service
            // The event handler is added only while captureRunning is false, which keeps later
            // camera switches from registering the same callbacks again; selectCameraById runs on
            // every call.
            if (!receiver.captureRunning) {
                service.addCameraEventHandler(receiver.callbacks)
                receiver.captureRunning = true
            }
            service.selectCameraById(argument as String)
        }

        20 -> {
            receiver as CameraModuleService
            argument as CameraCaptureOrientation
            receiver.service.setVideoCaptureOrientation(argument)
        }

        21 -> {
            receiver as CameraModuleService
            argument as CameraAwbPreset
            receiver.service.setCameraWhiteBalancePreset(argument)
        }

        22 -> {
            receiver as CameraModuleService
            argument as List<Float>
            receiver.service.setCameraWhiteBalanceGains(argument)
        }

        23 -> {
            receiver as CameraModuleService
            argument as CameraCaptureConfig
            receiver.sessionConfig.set(argument)
            Unit
        }

        24 -> {
            (receiver as AsyncPlayerConfig).setVideoOutputConfigAsync(argument as FrameSpec)
        }

        25 -> {
            (receiver as VideoSessionController).setCaptureFormatAsync(argument as CameraCaptureFormat)
        }

        // Reports the capture result to the callback. runCatching discards anything the callback
        // throws, so this branch always returns Unit.
        26 -> {
            val callback = receiver as ResultCallback2
            val result = argument as CameraFrameCaptureResult
            runCatching { callback.onResult(result) }
            Unit
        }

        27 -> {
            val binder = receiver as CameraPreviewBinder
            val operation = argument as (() -> Any?)
            // The operation is handed to the binder's preview thread together with a
            // SwitchFunction1 built with code 13.
            binder.runOnPreviewThread(operation, SwitchFunction1(13))
            Unit
        }

        // Runs func and sends any throwable it raises to callback instead of rethrowing it. func's
        // return value is discarded and Unit is returned.
        28 -> {
            val func = receiver as (() -> Any?)
            val callback = argument as ((Throwable) -> Any?)
            try {
                func.invoke()
            } catch (t: Throwable) {
                callback.invoke(t)
            }
            Unit
        }

        else -> {
            (receiver as DefaultVideoCapabilitySession).outputConfigState.setValue(argument as FrameSpec)
            Unit
        }
    }
}
