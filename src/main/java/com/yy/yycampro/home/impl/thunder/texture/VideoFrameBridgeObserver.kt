/*
 * Runs the Thunder texture callbacks through a fixed per-frame pipeline: beauty into an
 * intermediate framebuffer, optional front-camera mirroring, processor chain, regular and export
 * observers, pixel buffer/NDI, HDMI, then a final write back to the Thunder texture. Every step is
 * wrapped by runStage, which logs failures, swallows them and reports a diagnostic, so one failing
 * stage does not stop the rest. onInit takes a lifecycle token from the shared init gate, and
 * onDestroy clears and releases it. The other callbacks return early once the gate is stopped,
 * unless this instance still holds a token. onDraw saves the caller's framebuffer and viewport
 * first and always restores them at the end.
 */
package com.yy.yycampro.home.impl.thunder.texture

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.pelmezo.livesdk.video.VideoTextureFrameObserver
import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import com.yy.yycampro.camera.integration.processing.ProductionFrameDiagnosticOutcome
import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.BeautyFrameTask
import unnamed.CameraTextureFrame
import unnamed.DeferredAction
import unnamed.DeferredInvoker
import unnamed.EglStateTracker
import unnamed.CameraFrameProcessor
import unnamed.FrameTracer
import unnamed.DiagnosticEvent
import unnamed.ReleaseAction
import unnamed.SwitchInvoker
import unnamed.TextureFrameTask
import unnamed.UnitInvoker
import unnamed.VideoFrameBridgeAction

/**
 * Custom texture renderer that plugs into Thunder SDK's rendering pipeline.
 */
class VideoFrameBridgeObserver(
    val state: VideoFrameBridge,
    val beauty: CameraFrameProcessor?
) : VideoTextureFrameObserver() {

    /**
     * Non-null only between a successful onInit and the next onDestroy; the stopped-gate guards in
     * the callbacks let work continue only while this is set.
     */
    var lifecycleToken: Any? = null

    /**
     * The stage comes from the name's prefix and the lifecycle event from a substring. For
     * example, "ProcessorChainDestroy" gives PROCESSOR_CHAIN with DESTROY,
     * "PixelBuffer/NDIDegraded" gives PIXEL_BUFFER with no event, and "IntermediateInit" matches
     * no prefix, so it gives FINAL_OUTPUT with INIT.
     */
    fun runStage(name: String, action: () -> Any?) {
        val stage = when {
            name.startsWith("Beauty") -> ProductionFrameStage.BEAUTY_BASE
            name.startsWith("ProcessorChain") -> ProductionFrameStage.PROCESSOR_CHAIN
            name.startsWith("Regular") -> ProductionFrameStage.REGULAR_OBSERVER
            name.startsWith("Export") -> ProductionFrameStage.EXPORT_OBSERVER
            name.startsWith("Pixel") -> ProductionFrameStage.PIXEL_BUFFER
            name.startsWith("NDI") -> ProductionFrameStage.NDI
            name.startsWith("HDMI") -> ProductionFrameStage.HDMI
            else -> ProductionFrameStage.FINAL_OUTPUT
        }
        val lifecycle = when {
            name.contains("Init") -> ProductionFrameLifecycleEvent.INIT
            name.contains("Size") -> ProductionFrameLifecycleEvent.SIZE_CHANGED
            name.contains("Destroy") -> ProductionFrameLifecycleEvent.DESTROY
            else -> null
        }
        // Any Throwable from the action is caught here and never reaches the caller. frameId is
        // the last drawn frame's index, including for lifecycle stages.
        try {
            action()
            reportEvent(
                DiagnosticEvent(
                    backend = ProductionFrameBackendType.THUNDER_CALLBACK,
                    stage = stage,
                    lifecycleEvent = lifecycle,
                    outcome = ProductionFrameDiagnosticOutcome.SUCCEEDED,
                    // The Thunder callback path has no pipeline generations.
                    pipelineGeneration = 0L,
                    frameIndex = state.lastFrameTimeNs
                )
            )
        } catch (e: Throwable) {
            KLog.e("VideoFrameBridge", "Frame stage failed: $name", e)
            reportEvent(
                DiagnosticEvent(
                    backend = ProductionFrameBackendType.THUNDER_CALLBACK,
                    stage = stage,
                    lifecycleEvent = lifecycle,
                    outcome = ProductionFrameDiagnosticOutcome.FAILED,
                    pipelineGeneration = 0L,
                    frameIndex = state.lastFrameTimeNs,
                    errorType = e::class.java.simpleName,
                    message = e.message
                )
            )
        }
    }

    override fun onDestroy() {
        // If the gate is stopped and this instance never got a token, there is nothing to tear
        // down.
        if (synchronized(state.initGate.lock) { state.initGate.stopped } && lifecycleToken == null) return
        // The token is cleared before teardown, so a repeated onDestroy after stop hits the guard
        // above; the finally releases the saved token even if teardown throws.
        val token = lifecycleToken
        lifecycleToken = null
        try {
            super.onDestroy()
            KLog.i("VideoFrameBridge", "onDestroy")
            // Each GL teardown step of the bridge runs here as its own stage.
            state.releaseGlResources { name, action -> runStage(name, action) }
            // Clearing every stamp stops onDraw from matching a stamp left over from before this
            // destroy.
            for (i in 0 until state.frameState.stamps.length()) {
                state.frameState.stamps.set(i, null)
            }
            // Stage teardown runs only for the Thunder callback backend. Otherwise only the export
            // fields that onInit set are reset.
            if (state.isBackendActive(ProductionFrameBackendType.THUNDER_CALLBACK)) {
                runStage("ProcessorChainDestroy", VideoFrameBridgeAction(state, 10))
                runStage("BeautyDestroy") { beauty?.onDestroy() }
                runStage("HDMIDestroy", VideoFrameBridgeAction(state, 11))
                state.initialized = false
                state.exportTexture = 0
                state.exportWidth = 0
                state.exportHeight = 0
                for (obs in state.frameObservers) {
                    runStage("RegularObserverDestroy", ReleaseAction(obs, 0))
                }
                for (obs in state.exportObservers) {
                    runStage("ExportObserverDestroy", ReleaseAction(obs, 1))
                }
            } else {
                state.initialized = false
                state.exportTexture = 0
                state.exportWidth = 0
                state.exportHeight = 0
            }
        } finally {
            // The token is handed back to the gate that issued it in onInit; the last one after a
            // stop lets the stop callbacks run.
            token?.let { state.releaseLifecycle(it) }
        }
    }

    override fun onDraw(frame: ThunderVideoFrame?) {
        // This is the same stopped-gate guard as in onDestroy.
        if (synchronized(state.initGate.lock) { state.initGate.stopped } && lifecycleToken == null) return
        super.onDraw(frame)
        if (!state.isBackendActive(ProductionFrameBackendType.THUNDER_CALLBACK)) return
        if (frame == null) return

        // mIndex serves as the frame key; storing it gives runStage diagnostics their frameId.
        val timestampNs = frame.mIndex
        state.lastFrameTimeNs = timestampNs

        // Masking with 0x7f picks a slot from 0 to 127; for example, index 300 maps to slot 44.
        // The stamp counts only if its frameIndex equals this frame's index, because a later frame
        // can overwrite the slot. Otherwise the frame's own isCameraFrame is used.
        val stamp = state.frameState.stamps.get((timestampNs and 0x7f).toInt())
        val isCameraFrame = stamp?.takeIf { it.frameIndex == timestampNs }?.cameraFlag
            ?: frame.isCameraFrame
        // A null engine counts as not front-facing.
        val isFront = isCameraFrame && state.engine?.isFrontCamera() == true

        // This holds System.nanoTime nanoseconds; dispatchRegular divides it by 1_000_000 for its
        // millisecond field.
        val frameStartMs = System.nanoTime()
        // Tracer samples are reset per frame, and both the fallback and the main path end with
        // FrameTracer.endFrame.
        if (FrameTracer.enabled) {
            FrameTracer.startNs = System.nanoTime()
            FrameTracer.samples.clear()
        }

        val bridgeFbo = state.intermediateFbo
        val renderer = state.textureRenderer

        // Fallback: if FBO or renderer not ready, pass through
        if (bridgeFbo == null || renderer == null || frame.mTextureWidth <= 0 || frame.mTextureHeight <= 0) {
            // Without the bridge framebuffer, a renderer or a positive texture size, the stages
            // run on the frame's own texture id. They keep the same observer-versus-chain order as
            // the main path, and no GL state is saved or restored.
            val frameStartForFallback = frameStartMs
            val frameIndexForFallback = frame.mIndex

            // Without the bridge framebuffer the beauty processor works on the frame as it is; there
            // is no fallback draw.
            runStage("BeautyBaseDegraded", DeferredInvoker(beauty, state, frame, frameStartForFallback))
            // With auto-init off, regular observers run before the processor chain; with it on,
            // they run after.
            if (!state.autoInitEnabled) {
                dispatchRegular(frame, frame.mTextureId, frameStartForFallback, frameIndexForFallback)
            }
            runStage("ProcessorChainDegraded", TextureFrameTask(state, frame, 0))
            if (state.autoInitEnabled) {
                dispatchRegular(frame, frame.mTextureId, frameStartForFallback, frameIndexForFallback)
            }
            dispatchExport(frame, frame.mTextureId, frameStartForFallback, frameIndexForFallback)
            runStage("PixelBuffer/NDIDegraded", TextureFrameTask(state, frame, 1))
            runStage("HDMIDegraded", VideoFrameBridgeAction(state, frame, 12))

            FrameTracer.endFrame()
            return
        }

        // Default GL state
        val defaultFboId = IntArray(1)
        // The caller's framebuffer binding and viewport are captured so bindFramebuffer can
        // restore them after the pipeline, including when it fails.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, defaultFboId, 0)
        val defaultViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, defaultViewport, 0)
        val defaultState = EglStateTracker.FramebufferState(defaultFboId[0], defaultViewport)
        // This is a mutable holder shared with the final output stage, so that stage sees
        // whichever texture id was last set. The id starts as the bridge texture, which stays in
        // place if the pipeline throws before mirroring.
        val finalTextureId = Ref.IntRef()
        finalTextureId.element = bridgeFbo.textureId
        var draw2DFailure: Throwable? = null

        try {
            // 1) Bind FBO + set viewport
            bridgeFbo.bind()
            GLES20.glViewport(0, 0, bridgeFbo.width, bridgeFbo.height)

            // 2) Beauty into the bridge FBO
            runStage("BeautyBase", BeautyFrameTask(this, frame, bridgeFbo, renderer, frameStartMs))

            // 3) Mirror front-camera frames
            val currentFbo = if (isFront) {
                // Mirroring produces a different framebuffer, and every later stage and the final
                // output use its texture.
                state.renderMirror(bridgeFbo, renderer)
            } else bridgeFbo

            finalTextureId.element = currentFbo.textureId

            // 4) Processor chain and regular observers
            if (state.autoInitEnabled) {
                runStage("ProcessorChain") {
                    state.processorChain.processFrame(finalTextureId.element, frame.mTextureCoord, currentFbo.width, currentFbo.height, null)
                }
                dispatchRegular(frame, finalTextureId.element, frameStartMs, frame.mIndex)
            } else {
                // Regular observers run before the processor chain here.
                dispatchRegular(frame, finalTextureId.element, frameStartMs, frame.mIndex)
                // This rebinds the current target so the processor chain starts on it, whatever
                // the regular observers left bound.
                currentFbo.bind()
                runStage("ProcessorChain") {
                    state.processorChain.processFrame(finalTextureId.element, frame.mTextureCoord, currentFbo.width, currentFbo.height, null)
                }
            }
            dispatchExport(frame, finalTextureId.element, frameStartMs, frame.mIndex)
            // The rebind here gives the pixel buffer/NDI and HDMI stages the current target after
            // export observers ran.
            currentFbo.bind()

            // 5) PixelBuffer / NDI
            runStage("PixelBuffer/NDI", TextureFrameTask(state, frame, 2))

            // 6) HDMI
            runStage("HDMI", VideoFrameBridgeAction(state, frame, 13))
        } catch (e: Exception) {
            // An Exception is logged and dropped. Any other Throwable is held and rethrown only
            // after the final output and the state restore.
            KLog.e("VideoFrameBridge", "Error in onDraw rendering pipeline", e)
        } catch (e: Throwable) {
            draw2DFailure = e
        }

        // 7) Final output to the Thunder texture, run even when the pipeline failed
        // The caller's framebuffer is the Thunder output: the final texture is drawn into it at
        // its viewport's size.
        runStage("FinalThunderTexture") {
            bindFramebuffer(defaultState)
            renderer.drawTexture(
                GLES20.GL_TEXTURE_2D, finalTextureId.element, null,
                bridgeFbo.width, bridgeFbo.height, defaultState.viewport[2], defaultState.viewport[3]
            )
        }

        // This restores the framebuffer and viewport that were captured at the start of the frame.
        bindFramebuffer(defaultState)
        FrameTracer.endFrame()
        draw2DFailure?.let { throw it }
    }

    /**
     * onInit has no stopped-gate guard of its own. Instead, token issuance is refused while the
     * gate is stopped, and the whole init is then skipped.
     */
    override fun onInit(textureTarget: Int, width: Int, height: Int) {
        super.onInit(textureTarget, width, height)
        if (!state.isBackendActive(ProductionFrameBackendType.THUNDER_CALLBACK)) return
        if (lifecycleToken == null) {
            val gate = state.initGate
            // The check and the registration happen under the gate lock, so no token is issued
            // once stopped is set.
            val newToken = synchronized(gate.lock) {
                if (gate.stopped) null else Any().also { gate.tokens.put(it, Unit) }
            }
            if (newToken == null) {
                KLog.i("VideoFrameBridge", "onInit ignored after texture lifecycle stop")
                return
            }
            lifecycleToken = newToken
        }
        val targetName = when (textureTarget) {
            GLES20.GL_TEXTURE_2D -> "GL_TEXTURE_2D"
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES -> "GL_TEXTURE_EXTERNAL_OES"
            else -> "Unknown($textureTarget)"
        }
        // The target is also printed in hex, for example 0x8d65 for GL_TEXTURE_EXTERNAL_OES.
        KLog.i("VideoFrameBridge", "onInit textureTarget=$targetName(0x${textureTarget.toString(16)}), size=$width x $height")

        // exportTexture receives the texture target passed in, not a texture id.
        state.exportTexture = textureTarget
        state.exportWidth = width
        state.exportHeight = height
        state.initialized = true

        // Init runs in a fixed order: processor chain, beauty, intermediate buffers, NDI, HDMI,
        // then regular and export observers. Each step is isolated by runStage.
        runStage("ProcessorChainInit", UnitInvoker(state, textureTarget, width, height, 0))
        runStage("BeautyInit", UnitInvoker(beauty, textureTarget, width, height, 1))
        runStage("IntermediateInit") { state.initIntermediateResources(width, height) }
        runStage("NDIInit", SwitchInvoker(7))
        runStage("HDMIInit", VideoFrameBridgeAction(state, textureTarget, width, height))
        // Observer init callbacks
        for (obs in state.frameObservers) {
            runStage("RegularObserverInit") { obs.onTextureInit(textureTarget, width, height) }
        }
        for (obs in state.exportObservers) {
            runStage("ExportObserverInit") { obs.onTextureInit(textureTarget, width, height) }
        }
    }

    /**
     * This is the same stopped-gate guard as in onDestroy.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        if (synchronized(state.initGate.lock) { state.initGate.stopped } && lifecycleToken == null) return
        super.onOutputSizeChanged(width, height)
        if (!state.isBackendActive(ProductionFrameBackendType.THUNDER_CALLBACK)) return
        KLog.i("VideoFrameBridge", "onOutputSizeChanged: width=$width, height=$height")
        state.exportWidth = width
        state.exportHeight = height
        runStage("ProcessorChainSize") { state.processorChain.onOutputSizeChanged(width, height) }
        // Re-initialising at the new size releases the old buffers first.
        runStage("IntermediateSize") { state.initIntermediateResources(width, height) }
        runStage("PixelBufferSize", VideoFrameBridgeAction(state, width, height))
        // Notify beauty callback of output size change
        beauty?.onOutputSizeChanged(width, height)
        // Observer size callbacks
        for (obs in state.frameObservers) {
            runStage("RegularObserverSize", DeferredAction(width, height, 1, obs))
        }
        for (obs in state.exportObservers) {
            runStage("ExportObserverSize", DeferredAction(width, height, 0, obs))
        }
    }

    /**
     * Frame observers go through runStage. Capture observers get their own try that catches only
     * Exception, and they produce no diagnostic.
     */
    fun dispatchRegular(
        frame: ThunderVideoFrame,
        textureId: Int,
        frameStartMs: Long,
        frameIndex: Long
    ) {
        for (observer in state.frameObservers) {
            runStage("RegularObserver") {
                observer.onTextureAvailable(
                    textureId, GLES20.GL_TEXTURE_2D, null,
                    frame.mTextureWidth, frame.mTextureHeight, frameStartMs, frameIndex
                )
            }
        }
        // Camera frame observers
        for (observer in state.captureObservers) {
            try {
                // The frame is described with the Thunder frame's texture size, a 2D target,
                // rotation 0, the identity matrix and processed unset (passthrough). This holds even when
                // textureId points at the bridge or mirror texture.
                observer.onFrame(
                    CameraTextureFrame(
                        textureId = textureId,
                        textureTarget = GLES20.GL_TEXTURE_2D,
                        width = frame.mTextureWidth,
                        height = frame.mTextureHeight,
                        rotation = 0,
                        timestampMs = frameStartMs / 1_000_000L,
                        timestampNs = frameStartMs,
                        transform = VideoFrameBridge.IDENTITY_MATRIX,
                        frameIndex = frameIndex,
                        // Marked as a passthrough frame, not a processor output.
                        processed = false
                    )
                )
            } catch (e: Exception) {
                KLog.e("VideoFrameBridge", "Error notifying camera frame observer", e)
            }
        }
    }

    /**
     * Export observers receive the same texture id as regular observers, after the processor chain
     * when auto-init is on and before it otherwise.
     */
    fun dispatchExport(
        frame: ThunderVideoFrame,
        textureId: Int,
        frameStartMs: Long,
        frameIndex: Long
    ) {
        for (observer in state.exportObservers) {
            runStage("ExportObserver") {
                observer.onTextureAvailable(
                    textureId, GLES20.GL_TEXTURE_2D, null,
                    frame.mTextureWidth, frame.mTextureHeight, frameStartMs, frameIndex
                )
            }
        }
    }

    /**
     * Diagnostics errors are dropped, so reporting can never fail a stage or change how a frame
     * renders.
     */
    fun reportEvent(event: DiagnosticEvent) {
        try {
            state.backendState.report(event)
        } catch (_: Throwable) {
            // Diagnostics must not alter frame rendering behavior.
        }
    }

    companion object {
        /**
         * The stored framebuffer and viewport are applied together; viewport holds x, y, width and
         * height in that order.
         */
        fun bindFramebuffer(fbo: EglStateTracker.FramebufferState) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.framebuffer)
            GLES20.glViewport(fbo.viewport[0], fbo.viewport[1], fbo.viewport[2], fbo.viewport[3])
        }
    }
}
