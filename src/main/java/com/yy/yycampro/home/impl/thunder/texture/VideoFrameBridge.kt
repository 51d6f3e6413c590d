/*
 * Connects video frames from a ThunderEngine to a camera processing pipeline and to GL rendering.
 * initIntermediateResources builds an intermediate framebuffer, a mirror framebuffer and a texture
 * renderer, and it must run where a GL context is current. renderMirror draws with these
 * resources, and releaseGlResources hands their teardown to the caller.
 * createProductionFrameBackendPort builds the backend registry only once and caches it, which
 * isBackendActive then reads; its Thunder callback backend registers the bridge's observers with
 * the engine. Flags and observer lists record what is registered with the engine, so
 * unregisterObservers knows what to clear.
 */
package com.yy.yycampro.home.impl.thunder.texture

import android.opengl.GLES20
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.BackendEntry
import unnamed.CameraProcessInput
import unnamed.CameraProcessOutputGeometry
import unnamed.DefaultHandler
import unnamed.DiagnosticsReporter
import unnamed.FrameBackendRegistry
import unnamed.FrameCompositor
import unnamed.FrameObserver
import unnamed.CameraFrameProcessor
import unnamed.GLFrameBuffer
import unnamed.HdmiListener
import unnamed.InitGate
import unnamed.LogFormatter
import unnamed.LogUtil
import unnamed.NoOpDiagnosticsReporter
import unnamed.PixelBufferListener
import unnamed.ProcessorChain
import unnamed.TextureRunnable
import unnamed.VideoFrameBridgeAction
import unnamed.YuvFrameObserver

/**
 * The engine may be null, and then unregisterObservers only resets its flags.
 */
class VideoFrameBridge(
    val engine: ThunderEngine?,
) {
    /**
     * Assigned only inside createProductionFrameBackendPort. While it is null, isBackendActive
     * treats THUNDER_CALLBACK as the active backend.
     */
    @Volatile
    private var dispatcher: FrameBackendRegistry? = null

    var lastFrameTimeNs = 0L
    /**
     * The processors added through addProcessor; VideoFrameBridgeObserver runs them on every frame.
     */
    @JvmField internal val processorChain = ProcessorChain()

    /**
     * The setter may be called from any thread, and Volatile makes the latest assignment visible
     * to frame-handling threads.
     */
    @Volatile
    var cameraYuvObserver: YuvFrameObserver? = null
    @Volatile
    @set:JvmName("assignCameraFrameProcessor")
    var cameraFrameProcessor: CameraFrameProcessor? = null

    // GL Resources. 
    @JvmField internal var frameSink: PixelBufferListener? = null
    @JvmField internal var outputTarget: HdmiListener? = null
    /**
     * Built first. If it or the renderer fails, nothing else is built and degradedRendering is
     * set.
     */
    var intermediateFbo: GLFrameBuffer? = null 
    @JvmField internal var mirrorFbo: GLFrameBuffer? = null       // Intermediate (Raw) -> Mirror (Flipped)
    /**
     * True only after the mirror framebuffer is reported complete. renderMirror requires both this
     * flag and a non-null mirrorFbo.
     */
    @Volatile private var mirrorReady = false
    /**
     * Set when either build stage fails. It is cleared at the start of every init and on release.
     */
    @Volatile private var degradedRendering = false
    /**
     * Limits the fallback warning in renderMirror to once per init or release cycle.
     */
    private var mirrorWarningLogged = false
    var textureRenderer: DefaultHandler? = null
    
    val frameObservers = CopyOnWriteArrayList<FrameObserver>()
    /**
     * addIfAbsent skips duplicates, and the copy-on-write list lets registration happen while
     * another thread iterates.
     */
    val exportObservers = CopyOnWriteArrayList<FrameObserver>()
    val captureObservers = CopyOnWriteArrayList<FrameObserver>()
    
    @Volatile var initialized = false
    /**
     * Handed to export observers that register late. Its size fields are 0 until set, and in that
     * case registerExportObserver substitutes 1080x1920.
     */
    @Volatile var exportTexture: Int = 0
    @Volatile var exportWidth: Int = 0
    @Volatile var exportHeight: Int = 0
    /**
     * If any of these three flags is true, unregisterObservers clears both engine observers.
     */
    @Volatile var captureObserverRegistered: Boolean = false
    @Volatile var captureTextureObserverRegistered: Boolean = false
    @Volatile var autoInitEnabled: Boolean = true
    @Volatile var yuvObserverRegistered: Boolean = false

    @Volatile
    var backendState: DiagnosticsReporter = NoOpDiagnosticsReporter.instance

    val frameState = DebugPerformancePanelController()

    /**
     * whenInitialized marks this gate as initialized and queues its action while blockers remain.
     */
    val initGate = InitGate()

    /**
     * Callbacks of TextureFrameBridge.stop waiting for the running texture lifecycles to end;
     * guarded by initGate.lock and run by releaseLifecycle.
     */
    val stopWaiters = ArrayList<() -> Unit>()

    /**
     * Ends one texture lifecycle. Once the gate is stopped and the last lifecycle has ended, the
     * stop callbacks run, outside the lock; one that throws does not keep the others from running.
     */
    fun releaseLifecycle(token: Any) {
        val waiters = synchronized(initGate.lock) {
            initGate.tokens.remove(token)
            if (initGate.stopped && initGate.tokens.isEmpty()) {
                stopWaiters.toList().also { stopWaiters.clear() }
            } else {
                emptyList()
            }
        }
        waiters.forEach { waiter -> runCatching { waiter() } }
    }

    /**
     * Non-positive sizes return early and leave the existing resources untouched; for example
     * 0x720 only logs. Otherwise the method builds in two stages, base and then mirror, and each
     * stage restores the caller's framebuffer binding in finally.
     */
    fun initIntermediateResources(width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            LogFormatter.logDimensions(width, height, "Intermediate resources waiting for valid output size: ", "x", TAG)
            return
        }
        // Flags are reset before rebuilding so that they describe only this attempt.
        mirrorReady = false
        degradedRendering = false
        mirrorWarningLogged = false
        val previousFramebuffer = IntArray(1)
        // Saved so that both finally blocks can rebind it. Without this, the new FBO would stay
        // bound for whatever the caller draws next.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0)
        try {
            KLog.i(TAG, "Initializing Intermediate FBO: ${width}x$height")
            // Old objects are released before new ones are created, so a re-init after a size
            // change leaves no orphaned GL objects.
            intermediateFbo?.release()
            intermediateFbo = null
            mirrorFbo?.release()
            mirrorFbo = null
            textureRenderer?.release()
            textureRenderer = null
            // The field is assigned before create runs, so the catch block can release a partly
            // built buffer.
            GLFrameBuffer().also { intermediateFbo = it }.create(width, height)
            intermediateFbo?.bind()
            // check throws IllegalStateException on an incomplete framebuffer, and the catch below
            // handles it.
            check(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE)
            val renderer = DefaultHandler()
            textureRenderer = renderer
            // A renderer that fails to initialise counts as a base failure as well.
            check(renderer.init()) { "Texture renderer initialization failed" }
        } catch (e: Exception) {
            // On base failure the mirror stage is never attempted, so renderMirror falls back to
            // the source.
            degradedRendering = true
            intermediateFbo?.release()
            intermediateFbo = null
            textureRenderer?.release()
            textureRenderer = null
            KLog.e(TAG, "Failed to init base resources; using degraded rendering", e)
            return
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0])
        }
        try {
            GLFrameBuffer().also { mirrorFbo = it }.create(width, height)
            mirrorFbo?.bind()
            check(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE)
            mirrorReady = true
        } catch (e: Exception) {
            degradedRendering = true
            mirrorFbo?.release()
            mirrorFbo = null
            KLog.e(TAG, "Failed to init mirror resources; retaining base composition", e)
            return
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0])
        }
    }

    /**
     * Before the registry exists, THUNDER_CALLBACK returns true and CAMERA_PROCESSOR returns false.
     */
    fun isBackendActive(type: ProductionFrameBackendType): Boolean {
        val registry = dispatcher
        if (registry != null) {
            return registry.isActive(type)
        }
        return type == ProductionFrameBackendType.THUNDER_CALLBACK
    }

    // Draws the source flipped into the mirror buffer; falls back to the unflipped source when the mirror is unavailable.
    fun renderMirror(source: GLFrameBuffer, renderer: DefaultHandler): GLFrameBuffer {
        val mirror = mirrorFbo
        if (mirror != null && mirrorReady) {
            // Binding the mirror makes it the draw target.
            mirror.bind()
            try {
                renderer.flipVertical = true
                renderer.drawTexture(
                    GLES20.GL_TEXTURE_2D,
                    source.textureId,
                    null,
                    source.width,
                    source.height,
                    mirror.width,
                    mirror.height
                )
            } finally {
                // Reset in finally so the renderer is not left flipping later draws, even when
                // drawTexture throws.
                renderer.flipVertical = false
            }
            return mirror
        }
        // Fallback path: the caller gets the unflipped source back and can composite it instead.
        if (!mirrorWarningLogged) {
            mirrorWarningLogged = true
            KLog.w(TAG, "Mirror resources unavailable; compose and commit unflipped base")
        }
        return source
    }

    /**
     * Each teardown step goes to the caller's release function together with a label, and the
     * caller decides how and where it runs. The field is nulled right after each request, in the
     * order intermediate, mirror, renderer.
     */
    fun releaseGlResources(release: (String, () -> Any?) -> Unit) {
        release("IntermediateDestroy", VideoFrameBridgeAction(this, 2))
        intermediateFbo = null
        mirrorReady = false
        degradedRendering = false
        mirrorWarningLogged = false
        release("MirrorDestroy", VideoFrameBridgeAction(this, 3))
        mirrorFbo = null
        release("FinalRendererDestroy", VideoFrameBridgeAction(this, 4))
        textureRenderer = null
    }

    /**
     * A frame with texture target 0 falls back to GL_TEXTURE_2D. The nanosecond timestamp is
     * passed twice, once as is and once truncated to milliseconds (1_234_567_890 ns gives 1234
     * ms). ByteBuffer.wrap shares the YUV array without copying it, and a null YUV buffer yields
     * null.
     */
    fun createProcessInput(frame: ThunderVideoFrame, timestampNs: Long): CameraProcessInput {
        val textureTarget = if (frame.mTextureTarget == 0) GLES20.GL_TEXTURE_2D else frame.mTextureTarget
        val yuvBuffer = frame.mYUVCaptureBuffer
        return CameraProcessInput(
            frame.mTextureId,
            textureTarget,
            frame.mTextureWidth,
            frame.mTextureHeight,
            0,
            timestampNs / 1_000_000L,
            timestampNs,
            IDENTITY_MATRIX,
            frame.mTextureCoord,
            yuvBuffer?.let { ByteBuffer.wrap(it) },
            frame.mYUVCaptureBuffer,
            frame.mIndex,
            frame.mTextureWidth,
            frame.mTextureHeight,
            frame.mYuvWidth,
            frame.mYuvHeight,
            CameraProcessOutputGeometry(frame.mTextureWidth, frame.mTextureHeight),
            null,
            null,
            null
        )
    }

    /**
     * Runs under this object's lock, and only the first call builds anything. Later calls return
     * the cached registry. (The first commit also built a CAMERA_PROCESSOR backend over a camera
     * pipeline, and a port around both; their classes exist nowhere, so the Thunder callbacks are
     * the one backend.)
     */
    fun createProductionFrameBackendPort(): FrameBackendRegistry {
        synchronized(this) {
            dispatcher?.let { return it }
            backendState = NoOpDiagnosticsReporter.instance
            // THUNDER_CALLBACK is the initial backend: building the registry runs its first
            // action, which registers the capture and texture observers with the engine. For the
            // Thunder entry, unregisterObservers is supplied as its second action.
            val registry = FrameBackendRegistry(
                listOf(
                    BackendEntry(
                        ProductionFrameBackendType.THUNDER_CALLBACK,
                        VideoFrameBridgeAction(this, 5),
                        this::unregisterObservers,
                    ),
                ),
                ProductionFrameBackendType.THUNDER_CALLBACK,
            )
            dispatcher = registry
            return registry
        }
    }

    /**
     * addIfAbsent makes a repeated add a no-op. The logged name is that of the FrameCompositor
     * class.
     */
    fun addProcessor(processor: FrameCompositor) {
        val chain = processorChain
        KLog.i("ProcessorChain", "addProcessor: " + FrameCompositor::class.java.simpleName)
        if (!chain.processors.addIfAbsent(processor)) {
            KLog.i("ProcessorChain", "addProcessor skipped: already registered")
            return
        }

        // Once the chain is initialized, the new processor is queued in pendingInit. Before that
        // point it is only added to the list.
        if (chain.initialized) {
            chain.pendingInit.add(processor)
            KLog.i("ProcessorChain", "Processor will be initialized in GL thread")
        }
    }

    /**
     * A duplicate observer returns without being notified again.
     */
    fun registerExportObserver(observer: FrameObserver) {
        if (!exportObservers.addIfAbsent(observer)) {
            return
        }
        // A late registrant gets onInit right away with the current export texture. Exceptions are
        // logged and never propagate to the caller.
        if (initialized) {
            LogUtil.logFlag("register export observer late, initialized = ", TAG, initialized)
            try {
                observer.onTextureInit(
                    exportTexture,
                    exportWidth.takeIf { it > 0 } ?: 1080,
                    exportHeight.takeIf { it > 0 } ?: 1920
                )
            } catch (e: Exception) {
                KLog.e(TAG, "Error notifying late export texture observer onInit", e)
            }
        }
    }

    /**
     * The shared token works as the lock, and the three flags are shared with completeWhenReady.
     * Whichever path signals last can trigger the action, and completed keeps it to a single run.
     */
    fun whenInitialized(action: () -> Unit) {
        val token = Object()
        val captureDone = Ref.BooleanRef()
        val textureDone = Ref.BooleanRef()
        val completed = Ref.BooleanRef()
        val gate = initGate
        val gateAction = TextureRunnable(token, action, captureDone, textureDone, completed, 0)
        // The gate action runs now unless something is still blocking; then it is deferred.
        val runNow = synchronized(gate.lock) {
            // Set even when blockers remain; the action is then deferred until they clear.
            gate.initialized = true
            if (gate.blockers.isEmpty()) {
                true
            } else {
                gate.deferred.add(gateAction)
                false
            }
        }
        if (runNow) {
            // runCatching means a failing action never stops the backend step below.
            runCatching { gateAction.invoke() }
        }

        // The backend side is signalled here directly with fromBackend true.
        completeWhenReady(token, action, captureDone, textureDone, completed, true)
    }

    fun setCameraFrameProcessor(processor: CameraFrameProcessor?) {
        KLog.i(TAG, "setCameraFrameProcessor: $processor")
        cameraFrameProcessor = processor
    }

    fun setCameraYuvFrameObserver(observer: YuvFrameObserver?) {
        KLog.i(TAG, "setCameraYuvFrameObserver: $observer")
        cameraYuvObserver = observer
    }

    /**
     * Also used as the deactivation for the THUNDER_CALLBACK backend entry. If nothing is
     * registered, it returns early without calling the engine.
     */
    fun unregisterObservers() {
        KLog.i(TAG, "unregisterObservers")
        if (!yuvObserverRegistered && !captureObserverRegistered && !captureTextureObserverRegistered) {
            return
        }
        
        // Both engine observers are cleared, whichever of them was set.
        engine?.registerVideoCaptureFrameObserver(null)
        engine?.registerVideoCaptureTextureFrameObserver(null)
        
        captureObserverRegistered = false
        captureTextureObserverRegistered = false
        yuvObserverRegistered = false
    }

    class FrameLock

    companion object {
        private const val TAG = "VideoFrameBridge"

        @JvmField
        val IDENTITY_MATRIX = floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
        )

        // Runs the action exactly once, after both sides have signalled.
        @JvmStatic
        fun completeWhenReady(
            lock: Any,
            action: () -> Unit,
            captureDone: Ref.BooleanRef,
            textureDone: Ref.BooleanRef,
            completed: Ref.BooleanRef,
            fromBackend: Boolean,
        ) {
            // Example: the first call, with fromBackend true, sets captureDone and returns false.
            // A later call with false sets textureDone, finds completed still false and runs the
            // action. Any further call sees completed set and does nothing.
            val shouldRun = synchronized(lock) {
                if (fromBackend) {
                    captureDone.element = true
                } else {
                    textureDone.element = true
                }
                if (!completed.element && captureDone.element && textureDone.element) {
                    completed.element = true
                    true
                } else {
                    false
                }
            }
            // The action runs outside the lock, so a slow action does not block the other side,
            // and runCatching swallows its errors.
            if (shouldRun) {
                runCatching { action() }
            }
        }
    }
}
