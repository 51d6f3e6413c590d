/*
 * Wraps a camera sprite processor so that every frame and every lifecycle callback (init, resize,
 * destroy, context loss) runs stage by stage through a ProductionFrameDispatcher. install is the
 * per-frame entry point: it starts the lifecycle lazily if needed, stores the input and output
 * target in fields, and lets the dispatcher call back into the inner StageExecutor. StageExecutor
 * reads those fields to drive the delegate processor, the GL chain runner and the stage observer.
 * The flags wasInitialized, sizeReady and lifecycleStarted advance in that order. A separate
 * active flag, guarded by lock, records whether the pipeline is currently in use.
 */
package unnamed

import android.opengl.GLES20
import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import com.yy.yycampro.camera.integration.processing.ProductionFrameDiagnosticOutcome
import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage

/**
 * 相机处理器的生产帧管线：生命周期事件与每帧处理都经由 [ProductionFrameDispatcher] 按阶段分发。
 */
class ProductionFramePipeline(
    val isEnabled: () -> Boolean,
    val configProvider: () -> CameraFrameBackendBinding,
    val processorFactory: () -> SpriteProcessor?,
    val stageObserver: StageListener,
    val contextProvider: () -> StageContext,
    val chainRunner: GlOutputRenderer,
    val diagnosticSink: DiagnosticsReporter,
    val onActiveChanged: (Boolean) -> Unit,
    val onLifecycle: (ProductionFrameLifecycleEvent, StageContext) -> Unit,
    val frameAction: (CameraProcessInput, CameraFrameBackendBinding) -> Boolean,
) : SpriteProcessor {

    /**
     * Processor captured by isReady; reset and onContextLost detach it and reset it.
     */
    var activeProcessor: SpriteProcessor? = null
    /**
     * Set once init or install has run with the backend enabled; together with sizeReady and
     * lifecycleStarted it decides which teardown and fallback branches apply.
     */
    var wasInitialized = false
    var sizeReady = false
    /**
     * Becomes true only after the INIT stages succeed; while it is false, install either falls
     * back or tears down instead of rendering.
     */
    var lifecycleStarted = false
    /**
     * Set when context-loss teardown reports that continuing is unsafe; from then on every entry
     * point returns an unsafe result.
     */
    var destroyed = false
    var released = false
    /**
     * Guarded by lock; tryActivate turns it on and drainPending turns it off, and each transition
     * is reported through onActiveChanged.
     */
    var active = false
    /**
     * Result of frameAction for the current frame; resumeFrame draws the base image only while
     * this is true.
     */
    var inFrame = false
    /**
     * Input and output target of the frame being processed. The stage executor reads them, and
     * install's finally block clears them, so stages that need them must run inside install.
     */
    var currentInput: CameraProcessInput? = null
    var currentHandle: CameraCompositeGlState? = null
    /**
     * Generation, context generation and size passed to lifecycle stages; init replaces it, while
     * resize and install refresh parts of it.
     */
    var frameState = StageContext(0, 0, 0, 0)
    val lock = Any()
    /**
     * Actions that drainPending hands out and runs outside the lock once the pipeline is released.
     */
    val pendingActions = ArrayList<() -> Any?>()
    val frameSource = CallbackAdapter3(this, 10)
    /**
     * Built with this pipeline's StageExecutor, so every stage run calls straight back into the
     * fields above.
     */
    val lifecycleDispatcher = ProductionFrameDispatcher(
        backendType = ProductionFrameBackendType.CAMERA_PROCESSOR,
        contextProvider = contextProvider,
        stageExecutor = StageExecutor(),
        diagnosticSink = diagnosticSink,
    )

    /**
     * Platform callback that forwards to init; the callback result is dropped.
     */
    override fun onInit(contextGeneration: Int, width: Int, height: Int) {
        init(contextGeneration, width, height)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        resize(width, height)
    }

    override fun onDestroy() {
        release()
    }

    /**
     * Tears down after GL context loss. Destroy stages run only if INIT had recorded a size. A
     * non-safe result marks the pipeline destroyed and skips the rest; otherwise per-frame state,
     * the GL chain and the flags are cleared and the pipeline is deactivated.
     */
    override fun onContextLost(): Boolean {
        if (destroyed) return false
        val wasInit = wasInitialized
        activeProcessor?.reset()
        activeProcessor = null
        val result = if (wasInit && sizeReady) {
            lifecycleDispatcher.runLifecycleStages(
                stages = ProductionFrameDispatcher.destroyStages,
                event = ProductionFrameLifecycleEvent.CONTEXT_LOST,
                state = frameState,
            )
        } else {
            ProductionFrameResult.successSafe
        }
        if (!result.continuationSafe) {
            destroyed = true
            return false
        }
        currentInput = null
        currentHandle = null
        inFrame = false
        chainRunner.onRelease()
        wasInitialized = false
        sizeReady = false
        // Listeners hear CONTEXT_LOST only if they earlier heard INIT.
        if (wasInit && lifecycleStarted) {
            dispatchLifecycle(ProductionFrameLifecycleEvent.CONTEXT_LOST)
        }
        lifecycleStarted = false
        drainPending()
        return result.continuationSafe
    }

    /**
     * Per-frame entry point. It returns unsafe once destroyed and falls back to passthrough when
     * the backend is disabled or the pipeline is inactive. Otherwise it runs the dispatcher over a
     * ProductionFrame built from the input.
     */
    override fun install(server: CameraProcessInput): CameraProcessorCallbackResult {
        if (destroyed) return CameraProcessorCallbackResult.Factory.createUnsafe()
        // Captured before any stage changes the output, so it can be restored afterwards.
        val outputTarget = chainRunner.getOutput()
        if (!isEnabled()) return processFallback(server, outputTarget)
        // A recorded size with no started lifecycle means an earlier INIT run failed. An active
        // pipeline is then torn down and deactivated, so the next call starts again from lazy
        // init.
        if (wasInitialized && sizeReady && !lifecycleStarted) {
            if (!isActiveState()) return processFallback(server, outputTarget)
            lifecycleDispatcher.destroy(frameState)
            wasInitialized = false
            sizeReady = false
            drainPending()
            return CameraProcessorCallbackResult.Factory.createUnsafe()
        }
        // Lazy init, used when init was skipped because the backend was disabled at the time; the
        // generation is refreshed from the current config.
        if (!wasInitialized) {
            if (!tryActivate()) return processFallback(server, outputTarget)
            wasInitialized = true
            frameState = frameState.copy(
                generation = configProvider().pipelineGeneration,
            )
            sizeReady = true
            lifecycleStarted = false
            val result = lifecycleDispatcher.runLifecycleStages(
                stages = ProductionFrameDispatcher.allStages,
                event = ProductionFrameLifecycleEvent.INIT,
                state = frameState,
            )
            // A failed INIT leaves wasInitialized and sizeReady set with lifecycleStarted false,
            // which the teardown branch above handles on the next frame.
            if (!result.continuationSafe) {
                return CameraProcessorCallbackResult.Factory.createUnsafe()
            }
            lifecycleStarted = true
            dispatchLifecycle(ProductionFrameLifecycleEvent.INIT)
        } else if (!lifecycleStarted || !isActiveState()) {
            return processFallback(server, outputTarget)
        }
        // Published for StageExecutor, which reads them while lifecycleDispatcher.run is
        // executing.
        currentInput = server
        currentHandle = outputTarget
        val config = configProvider()
        // transform is copied, so stages working on styleSlots cannot alter the input's array.
        val frame = ProductionFrame(
            sourceTextureId = server.textureId,
            sourceTextureTarget = server.textureTarget,
            inputTextureId = chainRunner.getTextureId(),
            displayWidth = server.width,
            displayHeight = server.height,
            rotation = server.rotation,
            mirrored = config.mirrored,
            isFrontCamera = config.isFrontCamera,
            timestampMs = server.timestampMs,
            timestampNs = server.timestampNs,
            frameIndex = server.frameIndex,
            pipelineGeneration = config.pipelineGeneration,
            outputArea = server.textureBuffer,
            styleSlots = server.transform.copyOf(),
            yuvBuffer = server.yuvBuffer,
            yuvData = server.yuvData,
            yuvWidth = server.yuvWidth,
            yuvHeight = server.yuvHeight,
        )
        // 只有整条管线跑完后才恢复输出目标并检查 GL 错误
        var rendered = false
        return try {
            // frameAction decides whether resumeFrame draws the base image for this frame.
            inFrame = frameAction(server, config)
            val result = lifecycleDispatcher.run(frame)
            if (!result.continuationSafe) return CameraProcessorCallbackResult.Factory.createUnsafe()
            rendered = true
            CameraProcessorCallbackResult(
                succeeded = true,
                continuationSafe = true,
            )
        } finally {
            currentInput = null
            currentHandle = null
            inFrame = false
            // A return inside this finally replaces the success result, so a GL error found after
            // restoring the output makes the frame unsafe. For example, a value of 1282 is
            // reported with reason 0x502.
            if (rendered) {
                chainRunner.setOutput(outputTarget)
                val error = chainRunner.getWidth()
                if (error != GLES20.GL_NO_ERROR) {
                    emitDiagnostic(
                        ProductionFrameDiagnostic(
                            backendType = ProductionFrameBackendType.CAMERA_PROCESSOR,
                            stage = ProductionFrameStage.FINAL_OUTPUT,
                            failureReason = null,
                            outcome = ProductionFrameDiagnosticOutcome.FAILED,
                            pipelineGeneration = config.pipelineGeneration,
                            frameIndex = server.frameIndex,
                            impl = "GL_ERROR",
                            reason = "0x${error.toString(16)}",
                        ),
                    )
                    return CameraProcessorCallbackResult.Factory.createUnsafe()
                }
            }
        }
    }

    /**
     * isRenderable, isReady and acceptsSize each ask processorFactory for a processor under lock.
     * They answer false once released or when no processor is available.
     */
    override fun isRenderable(): Boolean {
        synchronized(lock) {
            if (released) return false
            val processor = processorFactory() ?: return false
            return processor.isRenderable()
        }
    }

    override fun isReady(): Boolean {
        synchronized(lock) {
            // isReady also records the processor in activeProcessor, or null once released or
            // destroyed.
            val processor = if (released || destroyed) null else processorFactory()
            activeProcessor = processor
            return processor != null && processor.isReady()
        }
    }

    override fun acceptsSize(width: Int, height: Int): Boolean {
        synchronized(lock) {
            if (released) return false
            val processor = processorFactory() ?: return false
            return processor.acceptsSize(width, height)
        }
    }

    override fun getExtraInfo(): ExtraInfo {
        return frameSource
    }

    /**
     * The field is cleared before reset is called, so the detached processor is no longer
     * reachable through activeProcessor.
     */
    override fun reset() {
        val processor = activeProcessor
        activeProcessor = null
        processor?.reset()
    }

    override fun init(
        contextGeneration: Int,
        width: Int,
        height: Int,
    ): CameraProcessorCallbackResult {
        // Starts a new context: it resets the size and lifecycle flags, activates the pipeline and
        // prepares the GL chain. With the backend disabled, wasInitialized stays false and success
        // is returned without running any stages, which leaves initialization to install.
        if (destroyed) return CameraProcessorCallbackResult.Factory.createUnsafe()
        frameState = StageContext(
            generation = configProvider().pipelineGeneration,
            contextGeneration = contextGeneration,
            width = width,
            height = height,
        )
        sizeReady = false
        lifecycleStarted = false
        if (!tryActivate()) return CameraProcessorCallbackResult.Factory.createUnsafe()
        wasInitialized = isEnabled()
        chainRunner.onInit()
        if (!wasInitialized) return CameraProcessorCallbackResult.CONTINUATION_SAFE
        sizeReady = true
        val result = lifecycleDispatcher.runLifecycleStages(
            stages = ProductionFrameDispatcher.allStages,
            event = ProductionFrameLifecycleEvent.INIT,
            state = frameState,
        )
        if (!result.continuationSafe) return CameraProcessorCallbackResult.Factory.createUnsafe()
        lifecycleStarted = true
        dispatchLifecycle(ProductionFrameLifecycleEvent.INIT)
        return CameraProcessorCallbackResult.CONTINUATION_SAFE
    }

    override fun resize(
        width: Int,
        height: Int,
    ): CameraProcessorCallbackResult {
        if (destroyed) return CameraProcessorCallbackResult.Factory.createUnsafe()
        // An inactive pipeline ignores the resize and keeps frameState at the old size.
        if (!isActiveState()) return CameraProcessorCallbackResult.CONTINUATION_SAFE
        frameState = frameState.copy(
            generation = configProvider().pipelineGeneration,
            width = width,
            height = height,
        )
        // The size is recorded even when the stages are skipped, so a later lazy init in install
        // starts with the new dimensions.
        if (!isEnabled() || !lifecycleStarted || !isActiveState()) {
            return CameraProcessorCallbackResult.CONTINUATION_SAFE
        }
        // Resize runs alternateStages rather than allStages.
        val result = lifecycleDispatcher.runLifecycleStages(
            stages = ProductionFrameDispatcher.alternateStages,
            event = ProductionFrameLifecycleEvent.SIZE_CHANGED,
            state = frameState,
        )
        if (!result.continuationSafe) return CameraProcessorCallbackResult.Factory.createUnsafe()
        dispatchLifecycle(ProductionFrameLifecycleEvent.SIZE_CHANGED)
        return CameraProcessorCallbackResult.CONTINUATION_SAFE
    }

    /**
     * Destroy stages run only if INIT got as far as recording a size, and an exception from them
     * counts as failure. The GL chain is always released and the pipeline deactivated, but the
     * result is unsafe when the destroy stages failed.
     */
    override fun release(): CameraProcessorCallbackResult {
        if (destroyed) return CameraProcessorCallbackResult.Factory.createUnsafe()
        val wasInit = wasInitialized
        var destroyed = true
        if (wasInit && sizeReady) {
            destroyed =
                runCatching { lifecycleDispatcher.destroy(frameState).continuationSafe }
                    .getOrDefault(false)
            sizeReady = false
        }
        currentInput = null
        currentHandle = null
        chainRunner.onDestroy()
        wasInitialized = false
        if (wasInit && lifecycleStarted) {
            dispatchLifecycle(ProductionFrameLifecycleEvent.DESTROY)
        }
        lifecycleStarted = false
        drainPending()
        return if (destroyed) {
            CameraProcessorCallbackResult.CONTINUATION_SAFE
        } else {
            CameraProcessorCallbackResult.Factory.createUnsafe()
        }
    }

    /**
     * Passthrough path: it hands the input to the chain runner as listener, reports
     * SKIPPED_INACTIVE, then restores the output target. Any exception yields unsafe, and a GL
     * error found in finally overrides the success result.
     */
    fun processFallback(
        server: CameraProcessInput,
        outputTarget: CameraCompositeGlState,
    ): CameraProcessorCallbackResult {
        var rendered = false
        val result = try {
            chainRunner.setListener(server)
            emitDiagnostic(
                ProductionFrameDiagnostic(
                    backendType = ProductionFrameBackendType.CAMERA_PROCESSOR,
                    stage = null,
                    failureReason = null,
                    outcome = ProductionFrameDiagnosticOutcome.SKIPPED_INACTIVE,
                    pipelineGeneration = configProvider().pipelineGeneration,
                    frameIndex = server.frameIndex,
                ),
            )
            rendered = true
            CameraProcessorCallbackResult(
                succeeded = true,
                continuationSafe = true,
            )
        } catch (_: Throwable) {
            CameraProcessorCallbackResult.Factory.createUnsafe()
        } finally {
            if (rendered) {
                chainRunner.setOutput(outputTarget)
                val error = chainRunner.getWidth()
                if (error != GLES20.GL_NO_ERROR) {
                    return CameraProcessorCallbackResult.Factory.createUnsafe()
                }
            }
        }
        return result
    }

    /**
     * Executes dispatcher stages against the enclosing pipeline's frame fields; calls that need
     * currentInput throw IllegalStateException when it is null.
     */
    inner class StageExecutor : ProductionFrameStageExecutor {
        override fun runStage(
            stage: ProductionFrameStage,
            frame: ProductionFrame,
        ): ProductionFrameResult =
            when (stage) {
                // The delegate processor renders first. Only a fully successful install goes on to
                // draw the base image; otherwise the processor's succeeded and continuationSafe
                // flags are passed through. A missing processor is a safe failure.
                ProductionFrameStage.BEAUTY_BASE -> {
                    val processor = processorFactory() ?: return ProductionFrameResult.failedSafe
                    val input = currentInput ?: error("Required value was null.")
                    val processed = processor.install(input)
                    if (processed.succeeded && processed.continuationSafe) {
                        resumeFrame()
                    } else {
                        ProductionFrameResult(
                            processed.succeeded,
                            processed.continuationSafe,
                        )
                    }
                }
                // Without a delegate, the input goes straight to the chain runner before drawing.
                ProductionFrameStage.BASE_FALLBACK -> {
                    chainRunner.setListener(currentInput ?: error("Required value was null."))
                    resumeFrame()
                }
                // These stages rebind the saved output target before the observer runs.
                ProductionFrameStage.PROCESSOR_CHAIN,
                ProductionFrameStage.PIXEL_BUFFER,
                ProductionFrameStage.HDMI,
                    -> {
                    currentHandle?.let(chainRunner::setOutput)
                    stageObserver.onStage(stage, frame, currentInput?.outputGeometry ?: error("Required value was null."))
                    ProductionFrameResult.successSafe
                }
                else -> {
                    stageObserver.onStage(stage, frame, currentInput?.outputGeometry ?: error("Required value was null."))
                    ProductionFrameResult.successSafe
                }
            }

        /**
         * Draws the input as the base image into the current output. The third argument is true
         * for quarter-turn rotations: 90 or 270 degrees give true, and 0 or 180 give false. Any
         * exception or GL error is an unsafe failure.
         */
        override fun resumeFrame(): ProductionFrameResult {
            val runner = chainRunner
            if (!inFrame) return ProductionFrameResult.successSafe
            val input = currentInput ?: error("Required value was null.")
            return runCatching {
                currentHandle?.let(runner::setOutput)
                runner.drawBaseImage(
                    input.width,
                    input.height,
                    input.outputGeometry.rotation.degrees % 180 != 0,
                )
                val error = runner.getWidth()
                if (error == GLES20.GL_NO_ERROR) {
                    ProductionFrameResult.successSafe
                } else {
                    ProductionFrameResult.failedUnsafe
                }
            }.getOrElse {
                ProductionFrameResult.failedUnsafe
            }
        }

        /**
         * Lifecycle counterpart of runStage. Only BEAUTY_BASE forwards the event to the delegate
         * processor and maps its continuationSafe to both result flags. A missing delegate counts
         * as success, and every other stage only notifies the observer.
         */
        override fun dispatchStage(
            stage: ProductionFrameStage,
            event: ProductionFrameLifecycleEvent,
            state: StageContext,
        ): ProductionFrameResult {
            val height = state.height
            val width = state.width
            if (stage != ProductionFrameStage.BEAUTY_BASE) {
                stageObserver.onLifecycleStage(stage, event, state)
                return ProductionFrameResult.successSafe
            }
            val delegate = processorFactory() ?: return ProductionFrameResult.successSafe
            val result = when (event) {
                ProductionFrameLifecycleEvent.INIT -> delegate.init(
                    contextGeneration = state.contextGeneration,
                    width = width,
                    height = height,
                )
                ProductionFrameLifecycleEvent.SIZE_CHANGED ->
                    delegate.resize(width, height)
                ProductionFrameLifecycleEvent.DESTROY -> delegate.release()
                ProductionFrameLifecycleEvent.CONTEXT_LOST -> {
                    if (delegate.onContextLost()) {
                        CameraProcessorCallbackResult.CONTINUATION_SAFE
                    } else {
                        CameraProcessorCallbackResult.Factory.createUnsafe()
                    }
                }
            }
            return ProductionFrameResult(
                succeeded = result.continuationSafe,
                continuationSafe = result.continuationSafe,
            )
        }

    }

    /**
     * Calls to onLifecycle, onActiveChanged and diagnosticSink run inside runCatching, so a
     * throwing listener never breaks the frame or lifecycle path.
     */
    fun dispatchLifecycle(event: ProductionFrameLifecycleEvent) {
        runCatching {
            onLifecycle(
                event,
                frameState,
            )
        }
    }

    fun notifyActive(active: Boolean) {
        runCatching { onActiveChanged(active) }
    }

    fun emitDiagnostic(diagnostic: ProductionFrameDiagnostic) {
        runCatching { diagnosticSink.report(diagnostic) }
    }

    /**
     * Fails once released; onActiveChanged(true) fires only on the transition from inactive to
     * active.
     */
    fun tryActivate(): Boolean {
        synchronized(lock) {
            if (released) return false
            if (!active) {
                active = true
                notifyActive(true)
            }
            return true
        }
    }

    fun isActiveState(): Boolean {
        synchronized(lock) { return active && !released }
    }

    /**
     * Deactivates the pipeline and notifies false, and does nothing if it is already inactive.
     * Pending actions are taken only when released and run after the lock is dropped, each
     * isolated so that one failure does not stop the rest.
     */
    fun drainPending() {
        val actions = synchronized(lock) {
            if (!active) return@synchronized emptyList()
            active = false
            notifyActive(false)
            if (!released || pendingActions.isEmpty()) {
                emptyList()
            } else {
                pendingActions.toList().also { pendingActions.clear() }
            }
        }
        actions.forEach { action -> runCatching { action() } }
    }

}
