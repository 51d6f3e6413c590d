/*
 * Runs one of two deferred camera-preview steps as a no-argument function. It either attaches a
 * pending preview binding and watches whether it becomes ready, or captures the active session's
 * current frame into a bitmap. Both paths read and change state held by the owning
 * CameraPreviewBinder, such as its active session, last surface state, active captures and
 * main-thread queue. The capture path checks several conditions in a fixed order and reports the
 * first failure at once. Otherwise it allocates a bitmap, registers a FrameCaptureRequest, arms a
 * timeout and has the recycler draw the output surface into the bitmap.
 */
package com.yy.yycampro.camera.impl.capture

import com.yy.yycampro.camera.api.CameraFrameCaptureStatus
import kotlin.jvm.internal.Ref
import unnamed.CameraFrameCaptureOptions
import unnamed.CameraFrameCaptureResult
import unnamed.FrameCaptureCallback

/**
 * The untyped fields hold different things in each mode, and invoke casts them back, so only the
 * two public constructors decide which values go where.
 */
class FrameCaptureAction(
    // 0 attaches a pending binding, 1 captures a frame from the active session
    private val mode: Int,
    private val owner: CameraPreviewBinder,
    private val bindingArg: Any?,
    private val resultArg: Any?,
    private val extraArg: Any?
) : kotlin.Function0<Unit> {

    /**
     * In this form the binding is stored in bindingArg, the callback in resultArg and the options
     * in extraArg.
     */
    constructor(
        owner: CameraPreviewBinder,
        binding: CameraPreviewBinder.PreviewBinding?,
        callback: FrameCaptureCallback,
        options: CameraFrameCaptureOptions
    ) : this(1, owner, binding, callback, options)

    /**
     * The request is stored in extraArg and the result ref in resultArg, so the order of the
     * arguments differs from the order in which they are stored.
     */
    constructor(
        owner: CameraPreviewBinder,
        bindingRef: Ref.ObjectRef<*>,
        request: () -> Any?,
        resultRef: Ref.ObjectRef<*>
    ) : this(0, owner, bindingRef, resultRef, request)

    override fun invoke() {
        when (mode) {
            0 -> {
                val self = owner
                val bindingRef = bindingArg as Ref.ObjectRef<*>
                @Suppress("UNCHECKED_CAST")
                val request = extraArg as () -> Any?
                @Suppress("UNCHECKED_CAST")
                val resultRef = resultArg as Ref.ObjectRef<Any?>
                // The binding ref must already hold a PreviewBinding, since a null element fails
                // this cast.
                self.rebind(bindingRef.element as CameraPreviewBinder.PreviewBinding, request)
                val ready = (bindingRef.element as CameraPreviewBinder.PreviewBinding).readyFuture
                // Readiness is watched only after the binding is attached, so the handler sees the
                // outcome for the binding just attached and passes it to resultRef.
                ready.whenComplete { _, error -> resultRef.element = error }
            }
            else -> {
                val self = owner
                val targetBinding = bindingArg as CameraPreviewBinder.PreviewBinding?
                val completion = resultArg as FrameCaptureCallback
                val opts = extraArg as CameraFrameCaptureOptions
                val boundSession = self.activeSession
                val frame = self.frameSource()
                // The first check that matches wins. For example, a missing binding reports
                // NO_SURFACE even when there is no session, and a session bound to a different
                // binding reports CANCELLED before readiness is checked.
                val failureStatus = when {
                    targetBinding == null -> CameraFrameCaptureStatus.NO_SURFACE
                    boundSession == null || boundSession.binding !== targetBinding || !self.isCurrentSession(boundSession, boundSession.sessionId) -> {
                        CameraFrameCaptureStatus.CANCELLED
                    }
                    else -> {
                        when {
                            !targetBinding.readyFuture.isDone || targetBinding.readyFuture.isCompletedExceptionally -> CameraFrameCaptureStatus.NO_SURFACE
                            // A width or height of 0 counts as having no surface, which also means
                            // createBitmap never gets a zero size.
                            !self.videoEnabled || self.lastState.surface == null || !self.lastState.surfaceValid || self.lastState.viewWidth <= 0 || self.lastState.viewHeight <= 0 -> {
                                CameraFrameCaptureStatus.NO_SURFACE
                            }
                            frame == null -> CameraFrameCaptureStatus.NO_FRAME
                            else -> null
                        }
                    }
                }
                if (failureStatus != null) {
                    self.deliver(completion, CameraFrameCaptureResult(failureStatus, null, null))
                    return
                }
                // Reaching this line means the session check passed, so boundSession is not null
                // here.
                val session = boundSession ?: error("Required value was null.")
                val bitmap = try {
                    // An allocation failure is reported before the request is registered, so
                    // nothing is left in activeCaptures.
                    self.bitmapRecycler.createBitmap(self.lastState.viewWidth, self.lastState.viewHeight)
                } catch (_: Throwable) {
                    self.deliver(completion, CameraFrameCaptureResult(CameraFrameCaptureStatus.REQUEST_FAILED, null, null))
                    return
                }
                val request = self.FrameCaptureRequest(
                    session,
                    session.sessionId,
                    frame,
                    bitmap,
                    completion
                )
                // The request is registered before the timeout and the draw start, so it is
                // tracked whichever way it completes.
                self.activeCaptures.add(request)
                val output = session.output
                var lease: AutoCloseable? = null
                try {
                    // The timeout handle is kept on the request, and the request is completed by
                    // whichever of the timeout, the draw callback or the catch reaches it.
                    request._mock = self.mainThreadQueue.startCapture(opts.timeoutMs, PreviewResourceReleaser(request, 2))
                    val resolvedOutput = output ?: error("Required value was null.")
                    // The lease stays held until the draw callback or the catch closes it.
                    lease = resolvedOutput.acquireLease()
                    val surface = resolvedOutput.surface
                    self.bitmapRecycler.drawToSurface(surface, bitmap) { success ->
                        lease?.close()
                        // The session may have changed while the draw was running, and a result
                        // from an old session reports CANCELLED instead of SUCCESS.
                        if (self.isCurrentSession(session, session.sessionId) && request.session == session) {
                            request.complete(if (success) CameraFrameCaptureStatus.SUCCESS else CameraFrameCaptureStatus.REQUEST_FAILED, null)
                        } else {
                            request.complete(CameraFrameCaptureStatus.CANCELLED, null)
                        }
                    }
                } catch (_: Throwable) {
                    lease?.close()
                    // The flag is set before complete is called, so complete sees it for this
                    // failure.
                    request.keepOutput = true
                    request.complete(CameraFrameCaptureStatus.REQUEST_FAILED, null)
                }
            }
        }
    }
}
