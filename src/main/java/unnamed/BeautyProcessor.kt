/*
 * Runs a frame-processing stage on one GL thread: each camera frame's NV21 bytes go to a capture
 * observer, and a GPU beauty process may draw on the frame's texture. The lifecycle handlers
 * (handleInit, handleOutputSizeChanged, handleDestroy) build, resize and tear down a GlLifecycle.
 * A GlLifecycle is tied to one exact EGL binding plus a texture target and size. createProcessor
 * checks each frame against that lifecycle and sends it through processFrameInternal and
 * processNv21. Every call into external code follows the same pattern: capture the GL state first,
 * then restore it and check both the EGL binding and the GL state, and map the result to
 * CONTINUATION_SAFE or an unsafe result. Each call reads the Registration from registrationRef and
 * checks it again around every external call, so a registration swapped mid-frame turns into a
 * rejection. Once legacyLost is set, every entry point refuses work.
 */
package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.yy.yycampro.camera.integration.beauty.BeautyCameraRenderer
import com.yy.yycampro.camera.integration.beauty.CameraBeautyStageEventType
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthOrientedVideoCaptureObserver
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * eglHelper reads and restores the EGL binding and GL state. eventListener receives every stage
 * event, and dispatchEvent swallows anything it throws. When allowCameraFallback is set, a
 * registration with an observer but no GPU process can still be drawn. mirrorProvider gives the
 * mirror flag for Camera2 2D frames when no observer is registered.
 */
class BeautyProcessor(
    val eglHelper: EglSurfaceHolder,
    val eventListener: (CameraBeautyStageEvent) -> Unit,
    val allowCameraFallback: Boolean,
    val mirrorProvider: () -> Boolean?
) : CameraFrameProcessor {
    class EmptyTag

    /**
     * isCachedFrame compares a frame tag field by field against the registration, the cache entry,
     * the thread-local orientation flag and the frame itself. A full match makes processNv21 skip
     * the observer and only report errorMessage if one is set. mirrored gives the mirror flag for
     * Camera2 2D frames when an observer is registered.
     */
    class CaptureTag(
        val ownerGeneration: Long,
        val lifecycleId: Long,
        val observer: IAthVideoCaptureObserver,
        val rotation: Int,
        val cacheId: Long,
        val timestampNs: Long,
        val frameSequence: Long,
        val errorMessage: String?,
        val cameraInfo: VideoInputSource,
        val mirrored: Boolean?
    )

    /**
     * Records the last frame handed to an observer. cacheId comes from generationCounter, so each
     * replacement gets a new id and older tags stop matching. rotation is the thread-local
     * orientation flag at caching time.
     */
    class FrameCache(
        val cacheId: Long,
        val rotation: Int,
        val registration: Registration
    )

    /**
     * Data-class equality compares all five fields, so a change of thread, display, context, draw
     * surface or read surface all count as a different binding.
     */
    data class GlIdentity(
        val threadId: Long,
        val displayToken: Any,
        val contextToken: Any,
        val drawSurfaceToken: Any,
        val readSurfaceToken: Any
    )

    /**
     * identity and textureTarget are fixed by handleInit. width and height are mutable because
     * handleOutputSizeChanged updates them in place rather than creating a new lifecycle.
     */
    data class GlLifecycle(
        val identity: GlIdentity,
        val textureTarget: Int,
        var width: Int,
        var height: Int
    )

    /**
     * lifecycleGeneration holds the registration id that was current when onInit ran. reconcileGpu
     * reuses this entry only when that id, the process reference, initialized and sizeReady all
     * still match.
     */
    data class ActiveGpu(
        val lifecycleGeneration: Long,
        val process: IAthGPUProcess,
        val initialized: Boolean,
        val sizeReady: Boolean
    )

    /**
     * bindingReady means the EGL binding equals the expected one after restoring. stateReady means
     * the GL state was restored under that binding. identityMutated means the binding had to be
     * re-established at least once along the way.
     */
    data class GlRestoreResult(
        val bindingReady: Boolean,
        val stateReady: Boolean,
        val identityMutated: Boolean
    ) {
        companion object {
            /**
             * bindingReady is true but stateReady is false, so toCallbackResult turns this into an
             * unsafe result and isVerified is false.
             */
            val UNRESTORED = GlRestoreResult(bindingReady = true, stateReady = false, identityMutated = false)
        }
    }

    /**
     * Outcome of one external callback together with the GL restore that immediately follows it.
     */
    data class SdkBoundaryResult(
        val callbackSucceeded: Boolean,
        val glStateReady: Boolean,
        val bindingReady: Boolean,
        val identityMutated: Boolean
    ) {
        /**
         * glStateReady is filled from isVerified, which already requires a ready binding. For
         * example, a callback that succeeded and a state that was restored still fail here if the
         * binding had to be re-bound.
         */
        val isFullyReady: Boolean
            get() = callbackSucceeded && glStateReady && !identityMutated

        companion object {
            /**
             * Used where no external code ran, so there was nothing to restore.
             */
            val READY = SdkBoundaryResult(true, true, true, false)
            /**
             * Used when no complete EGL binding could be read before the callback, so the callback
             * never ran.
             */
            val FAILED = SdkBoundaryResult(false, false, false, false)
        }
    }

    /**
     * ready means the binding now matches the expected one, either already or after restoring.
     * mutated is true whenever a mismatch was seen, even if the restore then succeeded.
     */
    data class EglBindingResult(
        val ready: Boolean,
        val mutated: Boolean
    ) {
        companion object {
            /**
             * Returned when the current binding already equals the expected one.
             */
            val UNCHANGED = EglBindingResult(ready = true, mutated = false)
        }
    }

    /**
     * isReady sets this. processFrameInternal, isAvailable and reset clear it. The lifecycle
     * handlers prefer it over registrationRef, so the registration isReady checked is the one the
     * next callback works with.
     */
    var pendingRegistration: Registration? = null

    @Volatile
    var cachedFrame: FrameCache? = null
    /**
     * Null until handleInit succeeds. handleDestroy, isAvailable and a stale-owner init set it
     * back to null.
     */
    var lifecycle: GlLifecycle? = null
    /**
     * Non-null only while createProcessor runs. reportError reads it to attach the frame's
     * timestamp and video input token.
     */
    var currentRequest: CameraProcessInput? = null
    /**
     * The GPU process last initialized under the current lifecycle. releaseGpu sets it to null
     * after calling onDestroy.
     */
    var activeGpu: ActiveGpu? = null
    /**
     * True once handleOutputSizeChanged has handled the current size. reconcileGpu uses it to
     * decide whether a freshly initialized process also needs onOutputSizeChanged.
     */
    var sizeSynced = false
    /**
     * Set just before any GPU onInit or observer delivery, and cleared only by a completed
     * handleDestroy. While it is true, losing or changing the EGL owner marks legacyLost instead
     * of abandoning resources.
     */
    var gpuInitialized = false
    /**
     * Sticky: nothing here ever resets it, so every later callback returns an unsafe or
     * unavailable result.
     */
    var legacyLost = false
    /**
     * release is called only in handleDestroy, after the binding has been checked. abandon is
     * called when the lifecycle is dropped without GL work.
     */
    val textureResources: BeautyTextureResources = BeautyCameraRenderer()
    /**
     * Starts at EMPTY_REGISTRATION. Entry points take a snapshot and later compare it against the
     * latest value through isSameRegistration.
     */
    val registrationRef = AtomicReference(EMPTY_REGISTRATION)
    val callback = BeautyFrameCallback(this, 0)
    /**
     * Orders observer delivery in processNv21 against clearCachedFrame's reset of cachedFrame.
     */
    val lock = Any()
    /**
     * Supplies cacheId values. incrementAndGet means the first id is 1.
     */
    val generationCounter = AtomicLong()

    // Per-thread orientation flag of the current Camera2 frame: 0 when width <= height, else 1.
    val rotationHolder = ThreadLocal<Int>()

    /**
     * Handles an EGL context loss. The pending registration and cached frame are dropped first. If
     * external code already ran in the old context, or the processor is already lost, this marks
     * legacyLost and returns false. Otherwise it drops the GPU entry and the lifecycle, abandons
     * the texture resources without any GL call, reports an ERROR event and returns true.
     */
    override fun isAvailable(): Boolean {
        val registration = registrationRef.get()
        pendingRegistration = null
        clearCachedFrame()
        if (gpuInitialized || legacyLost) {
            // markLegacyEglLost checks legacyLost itself, so repeated calls send only one error
            // event.
            return false.also { markLegacyEglLost(registration) }
        }
        activeGpu = null
        lifecycle = null
        sizeSynced = false
        textureResources.abandon()
        dispatchEvent(
            CameraBeautyStageEvent(
                type = CameraBeautyStageEventType.ERROR,
                generation = registration.generation,
                registrationId = registration.id,
                reason = "EGL Context lost; abandon old Beauty GL resources",
                errorType = "EglContextLostException"
            )
        )
        return true
    }

    /**
     * Stores the registration snapshot for the next lifecycle callback or frame. Returns false
     * once legacyLost is set, or when canDrawFrame rejects the registration or lifecycle size.
     */
    override fun isReady(): Boolean {
        if (legacyLost) return false
        val registration = registrationRef.get()
        pendingRegistration = registration
        return canDrawFrame(registration)
    }

    override fun acceptsSize(width: Int, height: Int): Boolean {
        // Same rule as isSmallSize. For example, 1920x1080 passes, 3840x2160 fails because both
        // limits are reached, and 4096x2000 passes because 2000 < 2160.
        return smaller(width, height) < 2160 || larger(width, height) < 3840
    }

    override fun reset() {
        // Only drops the registration snapshot; the lifecycle and GPU state are kept.
        pendingRegistration = null
    }

    /**
     * Sets currentRequest and the thread-local orientation flag for the length of one frame.
     * Afterwards it restores the previous flag, so a nested call on the same thread gets its own
     * value back. Frames that are not Camera2 clear the flag, so cacheFrame does nothing for them
     * and isCachedFrame returns false.
     */
    override fun createProcessor(data: CameraProcessInput): CameraProcessorCallbackResult {
        currentRequest = data
        val previousRotation = rotationHolder.get()
        val source = data.sourceId
        if (source != null && source.startsWith("camera2:")) {
            // For example, a 1920x1080 texture sets 1 and a 1080x1920 texture sets 0.
            rotationHolder.set(if (data.textureWidth > data.textureHeight) 1 else 0)
        } else {
            rotationHolder.remove()
        }
        return try {
            processFrameInternal(data)
        } finally {
            currentRequest = null
            if (previousRotation == null) rotationHolder.remove() else rotationHolder.set(previousRotation)
        }
    }

    override fun getCallback(): FrameProcessorCallback = callback

    override fun isRenderable(): Boolean = true

    override fun onDestroy() {
        // The result of handleDestroy is dropped here; only callers of handleDestroy itself see
        // it.
        handleDestroy()
    }

    override fun onInit(textureTarget: Int, width: Int, height: Int) {
        handleInit(textureTarget, width, height)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        handleOutputSizeChanged(width, height)
    }

    /**
     * Sets up or re-checks the GL lifecycle. If the owner differs from the old lifecycle, the old
     * one is abandoned, or, when external code has already run, the processor is marked legacy
     * lost. An identical target and size only re-reconciles the GPU with the current registration.
     * Any other change releases the old GPU, then records a new lifecycle and initializes the GPU,
     * all between a GL state capture and a restore.
     */
    override fun handleInit(textureTarget: Int, width: Int, height: Int): CameraProcessorCallbackResult {
        val registration = pendingRegistration ?: registrationRef.get()
        if (legacyLost) {
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }
        // Nothing has touched GL yet, so a bad target or a non-positive size is rejected with a
        // continuation-safe result.
        if ((textureTarget != GLES11Ext.GL_TEXTURE_EXTERNAL_OES && textureTarget != GLES20.GL_TEXTURE_2D)
            || width <= 0 || height <= 0
        ) {
            reportReject(registration, "invalid init target or size", null)
            return CameraProcessorCallbackResult.CONTINUATION_SAFE
        }
        // The binding recorded into a new lifecycle. A null value means no complete binding
        // exists, so nothing can go on.
        val initIdentity = currentBindingOrReport(registration)
            ?: return CameraProcessorCallbackResult.Factory.createUnsafe()

        var previous = lifecycle
        if (previous != null) {
            // A different thread or different EGL handles mean the old lifecycle belongs to
            // another owner.
            if (previous.identity != initIdentity) {
                if (gpuInitialized) {
                    markLegacyEglLost(registration)
                    return CameraProcessorCallbackResult.Factory.createUnsafe()
                }
                // No external code has run yet, so the old lifecycle is dropped without GL calls
                // and previous becomes null, which leads to a fresh init below.
                reportReject(registration, "abandoning stale GL lifecycle for new Camera owner", null)
                clearCachedFrame()
                activeGpu = null
                lifecycle = null
                sizeSynced = false
                textureResources.abandon()
                previous = null
            }
            // A repeat init with the same target and size keeps the lifecycle as it is and only
            // lets reconcileGpu follow the current registration.
            if (previous?.textureTarget == textureTarget && previous.width == width && previous.height == height) {
                var existingRestore = GlRestoreResult.UNRESTORED
                val existingIdentity = currentBindingOrReport(registration)
                if (existingIdentity != null) {
                    val existingGlState = try {
                        eglHelper.captureGlState()
                    } catch (e: Throwable) {
                        reportError(registration, "captureGlState", e)
                        val binding = reconcileEglBinding(
                            registration,
                            existingIdentity,
                            "EGL binding changed while capturing GL state"
                        )
                        // stateReady is false, so toCallbackResult always gives an unsafe result
                        // here. The binding check only decides whether the caller's EGL binding is
                        // put back.
                        return toCallbackResult(GlRestoreResult(binding.ready, false, binding.mutated))
                    }
                    try {
                        // An exception is reported but does not skip the restore in finally.
                        reconcileGpu(registration, existingGlState)
                    } catch (e: Throwable) {
                        reportError(registration, "stage", e)
                    } finally {
                        existingRestore = restoreGlState(registration, existingGlState, existingIdentity)
                    }
                }
                return toCallbackResult(existingRestore)
            }
        }

        // Fresh-init path, also reached after a stale owner was abandoned or when the size or
        // target changed.
        val identity = currentBindingOrReport(registration)
            ?: return toCallbackResult(GlRestoreResult.UNRESTORED)
        val glState = try {
            eglHelper.captureGlState()
        } catch (e: Throwable) {
            reportError(registration, "captureGlState", e)
            val binding = reconcileEglBinding(registration, identity, "EGL binding changed while capturing GL state")
            return toCallbackResult(GlRestoreResult(binding.ready, false, binding.mutated))
        }
        // Stays false only when cleanup of the previous GPU lifecycle left the GL state unusable.
        var completed = false
        var restore = GlRestoreResult.UNRESTORED
        try {
            var cleanupReady = true
            if (previous != null) {
                clearCachedFrame()
                // The old GPU is destroyed before the lifecycle is replaced. If its cleanup leaves
                // the binding or state unverified, the old lifecycle stays and the result is
                // unsafe.
                val cleanup = releaseGpu(glState)
                cleanupReady = cleanup.bindingReady && cleanup.glStateReady
            }
            if (cleanupReady) {
                // Recorded with initIdentity and the new size. sizeSynced is reset, so
                // reconcileGpu will not also send onOutputSizeChanged for this size.
                lifecycle = GlLifecycle(initIdentity, textureTarget, width, height)
                sizeSynced = false
                reconcileGpu(registration, glState)
                // The INIT event carries a reason only when the new lifecycle exceeds the
                // small-size limit, in which case reconcileGpu skips beauty.
                dispatchEvent(
                    CameraBeautyStageEvent(
                        type = CameraBeautyStageEventType.INIT,
                        generation = registration.generation,
                        registrationId = registration.id,
                        inputTextureWidth = width,
                        inputTextureHeight = height,
                        usablePixelWidth = 0,
                        reason = if (lifecycle?.isSmallSize() == false) "4K 画布跳过 Beauty，保留基础画面与 Overlay" else null
                    )
                )
                completed = true
            }
        } catch (e: Throwable) {
            reportError(registration, "stage", e)
            // An exception still counts as completed, so the result depends only on the final
            // restore.
            completed = true
        } finally {
            // The final restore uses the binding read just before the capture, not initIdentity,
            // although both describe the same moment unless the binding changed in between.
            restore = restoreGlState(registration, glState, identity)
        }
        return if (completed) toCallbackResult(restore) else CameraProcessorCallbackResult.Factory.createUnsafe()
    }

    /**
     * Applies a new output size to the existing lifecycle. It first checks that the call comes
     * from the owning binding. It then updates the size in place, lets reconcileGpu initialize or
     * keep the GPU, and sends onOutputSizeChanged to an existing process, restoring GL state
     * around each step.
     */
    override fun handleOutputSizeChanged(width: Int, height: Int): CameraProcessorCallbackResult {
        val registration = pendingRegistration ?: registrationRef.get()
        if (legacyLost) {
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }
        val active = lifecycle
        // Without a lifecycle there is nothing to resize and GL is untouched, so the result is
        // continuation-safe.
        if (width <= 0 || height <= 0 || active == null) {
            reportReject(registration, "size change has no matching GL lifecycle", null)
            return CameraProcessorCallbackResult.CONTINUATION_SAFE
        }
        if (!isBoundToEgl(active)) {
            reportReject(registration, "size change uses a different GL thread or EGL binding", null)
            // Running on another thread or binding would restore the wrong context, so the result
            // is unsafe.
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }
        // Returns early only for an already-synced identical size with a GPU that is size-ready; a
        // missing GPU never returns early here.
        if (sizeSynced && active.width == width && active.height == height && activeGpu?.sizeReady == true) {
            return CameraProcessorCallbackResult.CONTINUATION_SAFE
        }
        clearCachedFrame()
        val expectedIdentity = currentBindingOrReport(registration)
            ?: return toCallbackResult(GlRestoreResult.UNRESTORED)
        val glState = try {
            eglHelper.captureGlState()
        } catch (e: Throwable) {
            reportError(registration, "captureGlState", e)
            val binding = reconcileEglBinding(
                registration,
                expectedIdentity,
                "EGL binding changed while capturing GL state"
            )
            return toCallbackResult(GlRestoreResult(binding.ready, false, binding.mutated))
        }
        var restore = GlRestoreResult.UNRESTORED
        try {
            // The size is written before reconcileGpu, so a process created inside it already gets
            // the new size in onInit.
            active.width = width
            active.height = height
            // While this is false, reconcileGpu does not send its own onOutputSizeChanged; this
            // method sends it exactly once below.
            sizeSynced = false
            // When reconcileGpu returns false (oversized, registration changed, or init failed),
            // the size still counts as handled.
            if (!reconcileGpu(registration, glState)) {
                sizeSynced = true
            } else {
                val gpu = activeGpu
                // A null GPU after a true result is the observer-only fallback, which has no size
                // callback.
                if (gpu == null) {
                    sizeSynced = true
                } else {
                    val sdkResult = currentBindingOrReport(registration)?.let { expectedGpuIdentity ->
                        val callbackSucceeded = runCatching {
                            gpu.process.onOutputSizeChanged(width, height)
                        }.onFailure { e ->
                            reportError(registration, "gpuSizeChanged", e)
                        }.isSuccess
                        val gpuRestore = restoreGlState(registration, glState, expectedGpuIdentity)
                        SdkBoundaryResult(
                            callbackSucceeded = callbackSucceeded,
                            glStateReady = gpuRestore.isVerified,
                            bindingReady = gpuRestore.bindingReady,
                            identityMutated = gpuRestore.identityMutated
                        )
                    } ?: SdkBoundaryResult.FAILED
                    // sizeReady records whether the process accepted the size with GL verified and
                    // the binding unchanged. A false value makes the next frame and the next
                    // reconcileGpu re-create the process.
                    activeGpu = gpu.copy(sizeReady = sdkResult.isFullyReady)
                    sizeSynced = true
                    // SIZE_CHANGED is reported only when the size call left everything verified.
                    if (sdkResult.isFullyReady) {
                        runCatching {
                            dispatchEvent(
                                CameraBeautyStageEvent(
                                    type = CameraBeautyStageEventType.SIZE_CHANGED,
                                    generation = registration.generation,
                                    registrationId = registration.id,
                                    inputTextureWidth = width,
                                    inputTextureHeight = height,
                                    usablePixelWidth = 0
                                )
                            )
                        }.onFailure { e ->
                            reportError(registration, "stage", e)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            reportError(registration, "stage", e)
        } finally {
            // Runs even after an exception, putting the caller's binding and GL state back as they
            // were before the capture.
            restore = restoreGlState(registration, glState, expectedIdentity)
        }
        return toCallbackResult(restore)
    }

    /**
     * Uses registrationRef directly rather than the pending snapshot. The cached frame is cleared
     * before any check, so a refused destroy also drops it.
     */
    override fun handleDestroy(): CameraProcessorCallbackResult {
        val registration = registrationRef.get()
        clearCachedFrame()
        if (legacyLost) {
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }
        // Nothing was initialized, so there is nothing to release.
        val active = lifecycle ?: return CameraProcessorCallbackResult.CONTINUATION_SAFE
        if (!isBoundToEgl(active)) {
            reportReject(registration, "destroy uses a different GL thread or EGL binding", null)
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }
        val expectedIdentity = currentBindingOrReport(registration)
            ?: return CameraProcessorCallbackResult.Factory.createUnsafe()

        val glState = try {
            eglHelper.captureGlState()
        } catch (e: Throwable) {
            reportError(registration, "captureGlState", e)
            reconcileEglBinding(
                registration,
                expectedIdentity,
                "EGL binding changed while capturing GL state"
            )
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }

        var resourcesReleased = false
        var restore = GlRestoreResult.UNRESTORED
        try {
            // The releaseGpu result is not checked here. Instead, the check below requires the
            // lifecycle's binding before the texture resources are released.
            releaseGpu(glState)
            // If the binding is wrong, this throws IllegalStateException, which the catch below
            // reports. resourcesReleased then stays false, the lifecycle is kept and the result is
            // unsafe.
            check(isBoundToEgl(active)) {
                "Beauty 资源释放前 EGL 未恢复"
            }
            textureResources.release()
            resourcesReleased = true
            lifecycle = null
            sizeSynced = false
            // After a clean destroy, a later owner change can abandon the lifecycle instead of
            // marking the processor legacy lost.
            gpuInitialized = false
            dispatchEvent(
                CameraBeautyStageEvent(
                    type = CameraBeautyStageEventType.DESTROY,
                    generation = registration.generation,
                    registrationId = registration.id
                )
            )
        } catch (e: Throwable) {
            reportError(registration, "stage", e)
        } finally {
            restore = restoreGlState(registration, glState, expectedIdentity)
        }
        return if (resourcesReleased) {
            toCallbackResult(restore)
        } else {
            CameraProcessorCallbackResult.Factory.createUnsafe()
        }
    }

    /**
     * Validates one frame against the lifecycle, the current binding and the registration, then
     * builds the NV21 bytes and hands them to processNv21. The pending registration is used once
     * and then cleared. The second constructor argument is true wherever GL was not touched or was
     * restored and verified.
     */
    fun processFrameInternal(data: CameraProcessInput): CameraProcessorCallbackResult {
        val registration = pendingRegistration ?: registrationRef.get()
        pendingRegistration = null
        if (legacyLost) {
            return CameraProcessorCallbackResult.UNAVAILABLE
        }
        val active = lifecycle
        if (active == null) {
            reportReject(registration, "frame has no matching initialized GL lifecycle", data)
            // GL was not touched, so only the frame is dropped.
            return CameraProcessorCallbackResult(false, true)
        }
        if (!isBoundToEgl(active)) {
            reportReject(registration, "frame uses a different GL thread or EGL binding", data)
            return CameraProcessorCallbackResult.UNAVAILABLE
        }
        // The frame must match the lifecycle's target and size exactly. A new size has to arrive
        // through handleOutputSizeChanged first.
        if (data.textureTarget != active.textureTarget || data.textureWidth != active.width || data.textureHeight != active.height) {
            reportReject(registration, "frame does not match the active processor lifecycle", data)
            return CameraProcessorCallbackResult(false, true)
        }
        // Even when nothing can be drawn, reconcileGpu still runs, so a GPU from an outdated
        // registration or an oversized lifecycle gets released.
        if (!canDrawFrame(registration)) {
            clearCachedFrame()
            val expectedIdentity = currentBindingOrReport(registration) ?: return CameraProcessorCallbackResult(false, false)
            val glState = try {
                eglHelper.captureGlState()
            } catch (e: Throwable) {
                reportError(registration, "captureGlState", e)
                reconcileEglBinding(
                    registration,
                    expectedIdentity,
                    "EGL binding changed while capturing GL state"
                )
                return CameraProcessorCallbackResult(false, false)
            }

            var restore = GlRestoreResult.UNRESTORED
            // A zero framebuffer means no camera output FBO is bound. GPU reconciliation is
            // skipped and the state is marked not ready, whatever the restore result.
            if (glState.framebuffer == 0) {
                reportReject(registration, "Camera output FBO is not bound", null)
                restore = restoreGlState(registration, glState, expectedIdentity).withoutStateReady()
            } else {
                try {
                    reconcileGpu(registration, glState)
                } catch (e: Throwable) {
                    reportError(registration, "stage", e)
                } finally {
                    restore = restoreGlState(registration, glState, expectedIdentity)
                }
            }
            return CameraProcessorCallbackResult(
                false,
                restore.isVerified
            )
        }

        // Prefer the byte array; otherwise copy the readable bytes of the buffer without moving its position.
        val yuvBytes = data.yuvBytes
        val nv21: ByteArray? = if (yuvBytes != null) {
            yuvBytes
        } else {
            val yuvBuffer = data.yuvBuffer
            if (yuvBuffer != null) {
                try {
                    val buffer = yuvBuffer.asReadOnlyBuffer()
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    bytes
                } catch (e: Throwable) {
                    // A buffer that cannot be read leaves nv21 null, which rejects the frame
                    // below.
                    null
                }
            } else {
                null
            }
        }
        // Beyond a valid texture, the pixel size must equal the usable size and be even.
        // timestampNs divided by one million must equal timestampMs: for example, 1_234_567_890
        // gives 1234, so timestampMs must be 1234.
        val bufferSized = data.textureId > 0
            && (data.textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES || data.textureTarget == GLES20.GL_TEXTURE_2D)
            && data.textureWidth > 0
            && data.textureHeight > 0
            && data.usablePixelWidth > 0
            && data.usablePixelHeight > 0
            && data.pixelWidth == data.usablePixelWidth
            && data.pixelHeight == data.usablePixelHeight
            && data.pixelWidth % 2 == 0
            && data.pixelHeight % 2 == 0
            && data.rotation in ALLOWED_ROTATIONS
            && data.timestampMs >= 0
            && data.frameSequence >= 0
            && data.timestampNs / 1_000_000L == data.timestampMs
            && data.transformMatrix.size == 16
        // Computed in Long so large sizes cannot overflow. For example, 1920x1080 gives 2_073_600
        // * 3 / 2 = 3_110_400 bytes, and the byte array must have exactly that length.
        val nv21Length = data.pixelWidth.toLong() * data.pixelHeight * 3L / 2L
        if (!bufferSized || nv21 == null || nv21Length !in 1L..Int.MAX_VALUE.toLong() || nv21.size != nv21Length.toInt()) {
            reportReject(registration, "invalid texture, exact NV21, timestamp, or geometry", data)
            return CameraProcessorCallbackResult(false, true)
        }

        // From here on, every path goes through a GL state capture and restore.
        return processNv21(registration, data, nv21)
    }

    /**
     * Runs the delivery and draw for a checked frame. It makes sure the GPU or the observer-only
     * fallback is usable, and delivers the bytes to the observer unless the frame matches the
     * cache. It then draws through the GPU process and restores GL state after each external call.
     * It returns drawn only when every step left the binding unchanged and the state verified.
     */
    fun processNv21(
        registration: Registration,
        data: CameraProcessInput,
        nv21: ByteArray
    ): CameraProcessorCallbackResult {
        val expectedIdentity = currentBindingOrReport(registration) ?: return CameraProcessorCallbackResult.UNAVAILABLE
        val glState = try {
            eglHelper.captureGlState()
        } catch (e: Throwable) {
            reportError(registration, "captureGlState", e)
            reconcileEglBinding(
                registration,
                expectedIdentity,
                "EGL binding changed while capturing GL state"
            )
            return CameraProcessorCallbackResult.UNAVAILABLE
        }

        if (glState.framebuffer == 0) {
            reportReject(registration, "Camera output FBO is not bound", null)
            var restore = restoreGlState(registration, glState, expectedIdentity)
            // No camera output FBO is bound, so the restored state is not trusted.
            restore = restore.withoutStateReady()
            return if (restore.isVerified) {
                CameraProcessorCallbackResult(false, true)
            } else {
                CameraProcessorCallbackResult.UNAVAILABLE
            }
        }

        var drawn = false
        var identityMutated = false
        var restore = GlRestoreResult.UNRESTORED
        var sdkIdentity: GlIdentity? = null
        try {
            sdkIdentity = expectedIdentity
            // A true result means either a ready GPU or the observer-only fallback, under a
            // registration that is still current.
            if (reconcileGpu(registration, glState)) {
                val gpu = activeGpu
                // A non-null GPU must have both onInit and its size accepted before frames reach
                // it.
                if (gpu == null || (gpu.initialized && gpu.sizeReady)) {
                    if (!isRegistrationCurrent(registration)) {
                        reportReject(registration, "registration changed before YUV dispatch", data)
                    } else if (data.tag is ValueHolder && registration.observer != null && !isCachedFrame(data, registration)) {
                        cacheFrame(registration)
                    } else {
                        val observer = registration.observer
                        val sdkResult = if (observer != null) {
                            // A cached frame is not delivered again; only an errorMessage carried
                            // by its tag is reported, as an ERROR event.
                            if (isCachedFrame(data, registration)) {
                                var tag = data.tag
                                if (tag is ValueHolder) {
                                    tag = tag.value
                                }
                                (tag as CaptureTag).errorMessage?.let {
                                    dispatchEvent(
                                        CameraBeautyStageEvent.copyWithReason(
                                            createStageEvent(CameraBeautyStageEventType.ERROR, registration, data, null),
                                            "采集侧检测异常：$it"
                                        )
                                    )
                                }
                                SdkBoundaryResult.READY
                            } else {
                                // Set before the observer runs, so a later context loss is handled
                                // as legacy lost.
                                gpuInitialized = true
                                currentBindingOrReport(registration)?.let { expectedObserverIdentity ->
                                    val callbackSucceeded = runCatching {
                                        // Delivery holds the lock, so clearCachedFrame waits until
                                        // delivery finishes before clearing the cache.
                                        synchronized(lock) {
                                            // A USB source with an orientation-aware observer gets
                                            // the rotation and a zero mirror value. Every other
                                            // case gets the Camera2 texture flag instead.
                                            if (data.sourceId?.startsWith("usb:") == true && observer is IAthOrientedVideoCaptureObserver) {
                                                observer.onCaptureVideoFrameWithOrientation(
                                                    data.pixelWidth,
                                                    data.pixelHeight,
                                                    nv21,
                                                    true,
                                                    data.timestampNs,
                                                    data.rotation,
                                                    0
                                                )
                                            } else {
                                                observer.onCaptureVideoFrame(
                                                    data.pixelWidth,
                                                    data.pixelHeight,
                                                    nv21,
                                                    true,
                                                    data.timestampNs,
                                                    BeautyFrameFormats.isCamera2Texture(data)
                                                )
                                            }
                                        }
                                    }.onFailure { e ->
                                        reportError(registration, "captureObserver", e)
                                    }.isSuccess

                                    // Restores right after the observer, so the GPU draw starts
                                    // from the captured state.
                                    val observerRestore = restoreGlState(registration, glState, expectedObserverIdentity)
                                    SdkBoundaryResult(
                                        callbackSucceeded = callbackSucceeded,
                                        glStateReady = observerRestore.isVerified,
                                        bindingReady = observerRestore.bindingReady,
                                        identityMutated = observerRestore.identityMutated
                                    )
                                } ?: SdkBoundaryResult.FAILED
                            }
                        } else {
                            SdkBoundaryResult.READY
                        }
                        identityMutated = identityMutated || sdkResult.identityMutated

                        // The draw goes ahead only if the observer left the state verified and the
                        // binding was never re-bound during this frame.
                        if (sdkResult.glStateReady && !identityMutated) {
                            if (!isRegistrationCurrent(registration)) {
                                reportReject(registration, "registration changed after YUV dispatch", data)
                            } else if (gpu == null) {
                                // In the observer-only fallback, FRAME is reported and the frame
                                // cached only after a fully verified delivery. drawn stays false
                                // because no GPU drew.
                                if (registration.observer != null && sdkResult.isFullyReady) {
                                    dispatchEvent(createStageEvent(CameraBeautyStageEventType.FRAME, registration, data, null))
                                    cacheFrame(registration)
                                }
                            } else {
                                val gpuDrawResult = currentBindingOrReport(registration)?.let { expectedGpuIdentity ->
                                    val callbackSucceeded = runCatching {
                                        if (data.textureTarget == GLES20.GL_TEXTURE_2D &&
                                            data.sourceId?.startsWith("camera2:") == true &&
                                            data.tag is ValueHolder
                                        ) {
                                            // The mirror flag comes from the capture tag when an
                                            // observer is registered, otherwise from
                                            // mirrorProvider. If neither gives a value, error()
                                            // throws, which is reported as gpuDraw and leaves
                                            // callbackSucceeded false.
                                            val tag = (data.tag as ValueHolder).value as? CaptureTag
                                            val authoritativeMirrored =
                                                (if (registration.observer != null) tag?.mirrored else mirrorProvider())
                                                    ?: error("Camera2 像素帧缺少检测镜头身份")
                                            textureResources.dispatchCamera2(
                                                data,
                                                authoritativeMirrored,
                                                YuvDispatchCallback(gpu, data, nv21, 0)
                                            )
                                        } else {
                                            val directTexture2d = data.textureTarget == GLES20.GL_TEXTURE_2D &&
                                                !BeautyFrameFormats.isCamera2Texture(data)
                                            // Textures that need neither direct 2D handling nor
                                            // pixel dispatch go straight to onDraw. texCoords is
                                            // duplicated so resetting the position does not move
                                            // the shared buffer.
                                            if (!directTexture2d && !BeautyFrameFormats.requiresPixelDispatch(data)) {
                                                gpu.process.onDraw(
                                                    data.textureId,
                                                    data.texCoords?.duplicate()?.apply { position(0) },
                                                    nv21,
                                                    data.timestampNs
                                                )
                                            } else {
                                                // Other textures go through textureResources, which
                                                // reach the GPU through YuvDispatchCallback.
                                                textureResources.dispatchYuv(data, YuvDispatchCallback(gpu, data, nv21, 1))
                                            }
                                        }
                                    }.onFailure { e ->
                                        reportError(registration, "gpuDraw", e)
                                    }.isSuccess
                                    val gpuRestore = restoreGlState(registration, glState, expectedGpuIdentity)
                                    SdkBoundaryResult(
                                        callbackSucceeded = callbackSucceeded,
                                        glStateReady = gpuRestore.isVerified,
                                        bindingReady = gpuRestore.bindingReady,
                                        identityMutated = gpuRestore.identityMutated
                                    )
                                } ?: SdkBoundaryResult.FAILED
                                identityMutated = identityMutated || gpuDrawResult.identityMutated
                                if (gpuDrawResult.isFullyReady) {
                                    // The registration is checked once more, because the GPU draw
                                    // ran external code.
                                    if (!isRegistrationCurrent(registration)) {
                                        reportReject(registration, "registration changed during GPU draw", data)
                                    } else {
                                        drawn = true
                                        dispatchEvent(
                                            createStageEvent(CameraBeautyStageEventType.FRAME, registration, data, null)
                                        )
                                        if (registration.observer != null) {
                                            cacheFrame(registration)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            reportError(registration, "stage", e)
        } finally {
            // sdkIdentity is assigned at the start of the try block, so it equals
            // expectedIdentity; the fallback only covers the case where it was never set.
            restore = restoreGlState(registration, glState, sdkIdentity ?: expectedIdentity)
        }

        // A verified restore with no re-binding returns the drawn flag. A verified restore after a
        // re-binding returns not-drawn. An unverified restore returns UNAVAILABLE.
        return if (restore.isVerified) {
            if (!identityMutated && !restore.identityMutated) {
                CameraProcessorCallbackResult(drawn, true)
            } else {
                CameraProcessorCallbackResult(false, true)
            }
        } else {
            CameraProcessorCallbackResult.UNAVAILABLE
        }
    }

    /**
     * Returns null as soon as any of the four EGL handles is missing, so a partial binding never
     * becomes a GlIdentity.
     */
    fun currentEglBinding(): GlIdentity? {
        val threadId = eglHelper.threadId()
        return GlIdentity(
            threadId,
            eglHelper.display() ?: return null,
            eglHelper.context() ?: return null,
            eglHelper.drawSurface() ?: return null,
            eglHelper.readSurface() ?: return null
        )
    }

    /**
     * An exception while reading the binding counts as not bound.
     */
    fun isBoundToEgl(active: GlLifecycle): Boolean = try {
        active.identity == currentEglBinding()
    } catch (e: Throwable) {
        false
    }

    /**
     * Both failures return null, but an exception sends an ERROR event while an incomplete binding
     * sends a REJECTED event.
     */
    fun currentBindingOrReport(registration: Registration): GlIdentity? {
        val identity = try {
            currentEglBinding()
        } catch (e: Throwable) {
            reportError(registration, "currentEglBinding", e)
            return null
        }
        if (identity == null) {
            reportReject(registration, "no complete current EGL binding", null)
        }
        return identity
    }

    /**
     * Compares the current binding to the expected one. On a mismatch it asks eglHelper to re-bind
     * the expected handles and reads the binding again to confirm. A read failure counts as a
     * mismatch. The confirming read runs only when the re-bind call returned true.
     */
    fun reconcileEglBinding(
        registration: Registration,
        expectedIdentity: GlIdentity,
        reason: String
    ): EglBindingResult {
        val currentIdentity = runCatching { currentEglBinding() }.getOrElse { e ->
            reportError(registration, "readEglBinding", e)
            null
        }
        if (currentIdentity == expectedIdentity) {
            return EglBindingResult.UNCHANGED
        }

        reportReject(registration, reason, null)
        val restored = runCatching {
            eglHelper.restoreEglBinding(
                expectedIdentity.threadId,
                expectedIdentity.displayToken,
                expectedIdentity.contextToken,
                expectedIdentity.drawSurfaceToken,
                expectedIdentity.readSurfaceToken
            )
        }.onFailure { e ->
            reportError(registration, "restoreEglBinding", e)
        }.getOrDefault(false) && runCatching {
            currentEglBinding() == expectedIdentity
        }.onFailure { e ->
            reportError(registration, "verifyEglBinding", e)
        }.getOrDefault(false)

        if (!restored) {
            reportReject(registration, "caller EGL binding recovery failed", null)
        }
        // mutated is true whenever a mismatch was found, even if the re-bind then succeeded.
        // Callers use it to refuse drawing for this frame.
        return EglBindingResult(ready = restored, mutated = true)
    }

    fun isRegistrationCurrent(registration: Registration): Boolean {
        val current = registrationRef.get()
        // Requires the same identity as the snapshot and that the latest registration is still
        // available.
        return isSameRegistration(registration, current) && current.isAvailable
    }

    /**
     * For example, with an available registration and a GPU process, a 1920x1080 lifecycle allows
     * drawing while a 3840x2160 lifecycle does not. With no lifecycle yet, only the registration
     * decides.
     */
    fun canDrawFrame(registration: Registration): Boolean {
        if (registration.isAvailable) {
            val active = lifecycle
            if ((active == null || active.isSmallSize()) &&
                (registration.process != null || allowCameraFallback && registration.observer != null)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Makes activeGpu match the given registration and the current lifecycle. It reuses a matching
     * process, or releases the old one and calls onInit on the new one, plus onOutputSizeChanged
     * when the size was already synced. A true result means frames may go on, either to a ready
     * GPU or to the observer-only fallback.
     */
    fun reconcileGpu(registration: Registration, glState: CameraBeautyGlState): Boolean {
        val process = registration.process
        if (!isSameRegistration(registration, registrationRef.get())) {
            reportReject(registration, "registration changed before GPU reconciliation", null)
            return false
        }

        val active = lifecycle ?: return false

        // An oversized lifecycle gets no GPU: any existing process is destroyed and the frame is
        // not drawn.
        if (!active.isSmallSize()) {
            clearCachedFrame()
            if (activeGpu != null) {
                releaseGpu(glState)
            }
            return false
        }

        val expectedGpu = activeGpu
        // Reuse requires the same registration id, the same process reference, and a process that
        // is both initialized and size-ready.
        if (expectedGpu != null && registration.isAvailable &&
            process != null &&
            expectedGpu.lifecycleGeneration == registration.id &&
            expectedGpu.process === process &&
            expectedGpu.initialized && expectedGpu.sizeReady
        ) {
            return true
        }

        expectedGpu?.let {
            // The old process must be destroyed cleanly with the binding unchanged; otherwise no
            // replacement is created this time.
            if (!releaseGpu(glState).isFullyReady) return false
        }
        // Releasing ran external code, so the registration is checked again before onInit.
        if (!isSameRegistration(registration, registrationRef.get())) {
            reportReject(registration, "registration changed before replacement GPU init", null)
            return false
        }
        if (registration.isAvailable && process != null) {
            gpuInitialized = true
            val sdkResult = currentBindingOrReport(registration)?.let { expectedCreationIdentity ->
                val callbackSucceeded = runCatching {
                    process.onInit(active.textureTarget, active.width, active.height)
                }.onFailure { e ->
                    reportError(registration, "gpuInit", e)
                }.isSuccess
                val restore = restoreGlState(registration, glState, expectedCreationIdentity)
                SdkBoundaryResult(
                    callbackSucceeded = callbackSucceeded,
                    glStateReady = restore.isVerified,
                    bindingReady = restore.bindingReady,
                    identityMutated = restore.identityMutated
                )
            } ?: SdkBoundaryResult.FAILED

            val initReady = sdkResult.isFullyReady
            // The entry is recorded even when onInit failed. Because initialized is false, the
            // next reconcileGpu destroys it and tries again.
            activeGpu = ActiveGpu(
                lifecycleGeneration = registration.id,
                process = process,
                initialized = initReady,
                sizeReady = initReady
            )
            // A true sizeSynced means handleOutputSizeChanged already ran for this size before
            // this process existed, so the process needs the size now.
            val sizeReady = if (initReady && sizeSynced) {
                currentBindingOrReport(registration)?.let { expectedSizeIdentity ->
                    val callbackSucceeded = runCatching {
                        process.onOutputSizeChanged(active.width, active.height)
                    }.onFailure { e ->
                        reportError(registration, "gpuSizeChangedAfterRegistration", e)
                    }.isSuccess
                    val restore = restoreGlState(registration, glState, expectedSizeIdentity)
                    SdkBoundaryResult(
                        callbackSucceeded = callbackSucceeded,
                        glStateReady = restore.isVerified,
                        bindingReady = restore.bindingReady,
                        identityMutated = restore.identityMutated
                    )
                }?.isFullyReady == true
            } else {
                initReady
            }
            activeGpu = activeGpu?.copy(sizeReady = sizeReady)
            // Only reports true if the registration is still current after the GPU callbacks.
            return isRegistrationCurrent(registration) && initReady && sizeReady
        }

        // Without a GPU process, an observer-only registration may still go on when camera fallback is allowed.
        return registration.isAvailable &&
            allowCameraFallback &&
            process == null &&
            registration.observer != null
    }

    /**
     * Calls onDestroy on the active process and restores GL state. Errors are reported against the
     * latest registration. activeGpu becomes null whatever the outcome, so onDestroy is never
     * repeated for the same process.
     */
    fun releaseGpu(glState: CameraBeautyGlState): SdkBoundaryResult {
        val gpu = activeGpu ?: return SdkBoundaryResult.READY
        clearCachedFrame()
        val registration = registrationRef.get()
        val expectedIdentity = currentBindingOrReport(registration)

        val result = if (expectedIdentity == null) {
            SdkBoundaryResult.FAILED
        } else {
            val callbackSucceeded = runCatching {
                gpu.process.onDestroy()
            }.onFailure { e ->
                reportError(registration, "gpuDestroy", e)
            }.isSuccess
            val restore = restoreGlState(registration, glState, expectedIdentity)
            SdkBoundaryResult(
                callbackSucceeded = callbackSucceeded,
                glStateReady = restore.isVerified,
                bindingReady = restore.bindingReady,
                identityMutated = restore.identityMutated
            )
        }
        activeGpu = null
        return result
    }

    /**
     * First makes sure the expected binding is current, and only then restores the captured GL
     * state. It then checks the binding again; if that check had to re-bind, it restores the state
     * a second time under the recovered binding. identityMutated combines both checks.
     */
    fun restoreGlState(
        registration: Registration,
        glState: CameraBeautyGlState,
        expectedIdentity: GlIdentity
    ): GlRestoreResult {
        val initialBinding = reconcileEglBinding(
            registration,
            expectedIdentity,
            "GL thread or EGL binding changed across callback"
        )
        // If the binding cannot be recovered, GL state is not touched at all.
        if (!initialBinding.ready) return GlRestoreResult(false, false, initialBinding.mutated)

        var stateRestored = runCatching {
            eglHelper.restoreGlState(glState)
        }.onFailure { e ->
            reportError(registration, "restoreGlState", e)
        }.getOrDefault(false)

        val afterBinding = reconcileEglBinding(
            registration,
            expectedIdentity,
            "GL thread or EGL binding changed while restoring state"
        )
        val identityMutated = initialBinding.mutated || afterBinding.mutated
        if (afterBinding.ready && afterBinding.mutated) {
            stateRestored = runCatching {
                eglHelper.restoreGlState(glState)
            }.onFailure { e ->
                reportError(registration, "restoreGlStateAfterEglRecovery", e)
            }.getOrDefault(false)
        }
        return GlRestoreResult(
            bindingReady = afterBinding.ready,
            stateReady = stateRestored && afterBinding.ready,
            identityMutated = identityMutated
        )
    }

    /**
     * Idempotent. Only drops the cache and sends a single ERROR event, with no GL calls.
     */
    fun markLegacyEglLost(registration: Registration) {
        if (legacyLost) return
        legacyLost = true
        clearCachedFrame()
        dispatchEvent(
            CameraBeautyStageEvent(
                type = CameraBeautyStageEventType.ERROR,
                generation = registration.generation,
                registrationId = registration.id,
                reason = "Beauty/OFP 已进入旧 EGL 生命周期且不支持安全放弃；禁止重建，请重启应用",
                errorType = "BeautyContextRecoveryUnsupported"
            )
        )
    }

    /**
     * Does nothing without an orientation flag, which means for non-Camera2 frames. An entry with
     * the same flag and registration is kept with its id, so tags carrying that id keep matching;
     * any change creates a new id.
     */
    fun cacheFrame(registration: Registration) {
        val rotation = rotationHolder.get() ?: return
        val cached = cachedFrame
        if (cached == null || cached.rotation != rotation || !isSameRegistration(cached.registration, registration)) {
            cachedFrame = FrameCache(generationCounter.incrementAndGet(), rotation, registration)
        }
    }

    fun clearCachedFrame() {
        // The unlocked check skips the lock when there is nothing to clear.
        if (cachedFrame == null) return
        synchronized(lock) {
            cachedFrame = null
        }
    }

    /**
     * A frame counts as cached only when every field of its CaptureTag matches: the registration,
     * the cache id, the orientation flag, the timestamp, the sequence and the source. It must also
     * come from a Camera2 source. A missing video input token is accepted; a present one must
     * carry the same source as the tag.
     */
    fun isCachedFrame(data: CameraProcessInput, registration: Registration): Boolean {
        var tag = data.tag
        if (tag is ValueHolder) {
            tag = tag.value
        }
        val callbackTag = tag as? CaptureTag ?: return false
        val cache = cachedFrame
        if (cache != null &&
            callbackTag.ownerGeneration == registration.generation &&
            callbackTag.lifecycleId == registration.id &&
            callbackTag.observer === registration.observer &&
            callbackTag.cacheId == cache.cacheId
        ) {
            val rotation = rotationHolder.get()
            if (rotation != null &&
                callbackTag.rotation == rotation &&
                callbackTag.timestampNs == data.timestampNs &&
                callbackTag.frameSequence == data.frameSequence &&
                callbackTag.cameraInfo.sourceId == data.sourceId
            ) {
                val token = data.videoInputToken
                if (token == null || callbackTag.cameraInfo == token.source) {
                    return data.sourceId?.startsWith("camera2:") == true
                }
            }
        }
        return false
    }

    /**
     * Listener exceptions are swallowed, so reporting can never interrupt a GL restore.
     */
    fun dispatchEvent(event: CameraBeautyStageEvent) {
        runCatching {
            eventListener(event)
        }
    }

    /**
     * With frame data, the REJECTED event carries the full frame description. Without it, only the
     * registration and the reason.
     */
    fun reportReject(
        registration: Registration,
        reason: String,
        data: CameraProcessInput?
    ) {
        dispatchEvent(
            if (data != null) {
                createStageEvent(CameraBeautyStageEventType.REJECTED, registration, data, reason)
            } else {
                CameraBeautyStageEvent(
                    type = CameraBeautyStageEventType.REJECTED,
                    generation = registration.generation,
                    registrationId = registration.id,
                    reason = reason
                )
            }
        )
    }

    /**
     * stage goes into the reason field and the exception's simple class name into errorType.
     * Outside createProcessor, the timestamp is 0 and there is no token.
     */
    fun reportError(registration: Registration, stage: String, error: Throwable) {
        val request = currentRequest
        dispatchEvent(
            CameraBeautyStageEvent(
                type = CameraBeautyStageEventType.ERROR,
                generation = registration.generation,
                registrationId = registration.id,
                timestampNs = request?.timestampNs ?: 0L,
                reason = stage,
                errorType = error.javaClass.simpleName,
                videoInputToken = request?.videoInputToken
            )
        )
    }

    companion object {
        val ALLOWED_ROTATIONS = setOf(0, 90, 180, 270)
        /**
         * Zero generation and id, with no process and no observer.
         */
        val EMPTY_REGISTRATION = Registration(0L, 0L, false, false, null, null)

        /**
         * process and observer are compared by reference, and the other fields by value.
         */
        fun isSameRegistration(expected: Registration, current: Registration): Boolean =
            current.generation == expected.generation
                && current.id == expected.id
                && current.enabled == expected.enabled
                && current.active == expected.active
                && current.process === expected.process
                && current.observer === expected.observer

        /**
         * Continuation-safe only when both the binding and the state were restored.
         */
        fun toCallbackResult(restore: GlRestoreResult): CameraProcessorCallbackResult =
            if (restore.bindingReady && restore.stateReady) {
                CameraProcessorCallbackResult.CONTINUATION_SAFE
            } else {
                CameraProcessorCallbackResult.Factory.createUnsafe()
            }

        /**
         * For example, 4096x2160 fails (2160 and 4096 reach both limits), while 3000x2000 passes
         * because 2000 < 2160.
         */
        fun GlLifecycle.isSmallSize(): Boolean =
            smaller(width, height) < 2160 || larger(width, height) < 3840

        /**
         * On equal values, a is returned.
         */
        fun smaller(a: Int, b: Int): Int = if (a <= b) a else b

        fun larger(a: Int, b: Int): Int = if (a >= b) a else b

        /**
         * Builds an event that describes the frame. It adds the Camera2, direct-2D and
         * pixel-dispatch flags, and an orientation for USB sources sent to an orientation-aware
         * observer.
         */
        fun createStageEvent(
            type: CameraBeautyStageEventType,
            registration: Registration,
            callbackData: CameraProcessInput,
            reason: String?
        ): CameraBeautyStageEvent {
            val observer = registration.observer
            val camera2Texture = BeautyFrameFormats.isCamera2Texture(callbackData)
            val directTexture2d = callbackData.textureTarget == GLES20.GL_TEXTURE_2D &&
                !BeautyFrameFormats.isCamera2Texture(callbackData)
            val pixelDispatch = BeautyFrameFormats.requiresPixelDispatch(callbackData)
            val source = callbackData.sourceId
            // USB sources delivered to an orientation-aware observer carry their rotation explicitly.
            val oriented = source != null && source.startsWith("usb:") && observer is IAthOrientedVideoCaptureObserver
            return CameraBeautyStageEvent(
                type = type,
                generation = registration.generation,
                registrationId = registration.id,
                timestampNs = callbackData.timestampNs,
                timestampMs = callbackData.timestampMs,
                frameSequence = callbackData.frameSequence,
                inputTextureWidth = callbackData.textureWidth,
                inputTextureHeight = callbackData.textureHeight,
                usablePixelWidth = callbackData.usablePixelWidth,
                usablePixelHeight = callbackData.usablePixelHeight,
                pixelWidth = callbackData.pixelWidth,
                pixelHeight = callbackData.pixelHeight,
                rotation = callbackData.rotation,
                reason = reason,
                sourceId = callbackData.sourceId,
                camera2Texture = camera2Texture,
                directTexture2d = directTexture2d,
                orientedRotation = if (oriented) callbackData.rotation else null,
                orientedMirror = if (oriented) 0 else null,
                pixelDispatch = pixelDispatch,
                videoInputToken = callbackData.videoInputToken
            )
        }

        /**
         * Keeps the binding outcome but marks the state as not ready, so isVerified becomes false.
         */
        fun GlRestoreResult.withoutStateReady(): GlRestoreResult =
            GlRestoreResult(bindingReady, stateReady = false, identityMutated = identityMutated)

        val GlRestoreResult.isVerified: Boolean
            get() = bindingReady && stateReady
    }
}
