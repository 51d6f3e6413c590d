/*
 * Runs one camera frame, or one lifecycle event, through a fixed order of pipeline stages and
 * decides after each stage whether to continue. Every stage call goes through runStage or
 * runLifecycleStage, which call the pipeline, report the outcome to the diagnostics sink and turn
 * any thrown exception into a failed StageResult. The continuationSafe flag drives the flow: the
 * first result that is not continuation-safe is returned at once and later stages are skipped.
 * run, runLifecycleStages and destroy are the entry points that sequence these calls.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import com.yy.yycampro.camera.integration.processing.ProductionFrameDiagnosticOutcome
import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage

/**
 * condition is read during run to place REGULAR_OBSERVER before or after PROCESSOR_CHAIN; passing
 * the no-op sink switches off all event building.
 */
internal class ProductionFrameDispatcher(
    private val backendType: ProductionFrameBackendType,
    private val condition: () -> Boolean,
    private val pipeline: ProductionFramePipeline,
    private val diagnosticsSink: ProductionFrameDiagnosticsSink
) {

    fun runStage(stage: ProductionFrameStage, frame: ProductionFrame): StageResult {
        try {
            val result = pipeline.runStage(stage, frame)
            // An identity check against the no-op sink object skips building the event, so
            // disabled diagnostics cost one reference comparison per stage.
            if (diagnosticsSink === NoOpProductionFrameDiagnosticsSink) return result
            // The sink call has its own try so that a sink exception is swallowed here instead of
            // reaching the outer catch, which would replace a finished stage's result with a
            // failure.
            try {
                diagnosticsSink.onEvent(
                    ProductionFrameDiagnosticEvent(
                        backendType = backendType,
                        stage = stage,
                        lifecycleEvent = null,
                        outcome = when {
                            // Unsafe is checked first, so a result that succeeded but is not
                            // continuation-safe is still reported as ABORTED_UNSAFE.
                            !result.continuationSafe -> ProductionFrameDiagnosticOutcome.ABORTED_UNSAFE
                            result.succeeded -> ProductionFrameDiagnosticOutcome.SUCCEEDED
                            else -> ProductionFrameDiagnosticOutcome.FAILED
                        },
                        pipelineGeneration = frame.pipelineGeneration,
                        frameIndex = frame.frameIndex,
                        width = frame.width,
                        height = frame.height,
                        rotation = frame.rotation,
                        isFrontCamera = frame.isFrontCamera,
                        mirrored = frame.mirrored,
                        timestampMs = frame.timestampMs,
                        timestampNs = frame.timestampNs
                    )
                )
            } catch (ignored: Throwable) {
                // Diagnostic failures are ignored.
            }
            return result
        } catch (throwable: Throwable) {
            // An exception in BEAUTY_BASE or BASE_FALLBACK becomes an unsafe failure, which makes
            // run return at once; an exception in any other stage gives a safe failure and the
            // remaining stages still run.
            val failed = when (stage) {
                ProductionFrameStage.BEAUTY_BASE,
                ProductionFrameStage.BASE_FALLBACK -> StageResult.failedUnsafe
                else -> StageResult.failedSafe
            }
            if (diagnosticsSink !== NoOpProductionFrameDiagnosticsSink) {
                try {
                    diagnosticsSink.onEvent(
                        ProductionFrameDiagnosticEvent(
                            backendType = backendType,
                            stage = stage,
                            lifecycleEvent = null,
                            outcome = ProductionFrameDiagnosticOutcome.FAILED,
                            pipelineGeneration = frame.pipelineGeneration,
                            frameIndex = frame.frameIndex,
                            width = frame.width,
                            height = frame.height,
                            rotation = frame.rotation,
                            isFrontCamera = frame.isFrontCamera,
                            mirrored = frame.mirrored,
                            timestampMs = frame.timestampMs,
                            timestampNs = frame.timestampNs,
                            errorType = throwable.javaClass.simpleName,
                            message = throwable.message
                        )
                    )
                } catch (ignored: Throwable) {
                    // Diagnostic failures are ignored.
                }
            }
            return failed
        }
    }

    /**
     * Same reporting and exception handling as runStage, but with no frame: the event carries the
     * lifecycle event, the context's width and height, and context.timestampMs in
     * pipelineGeneration.
     */
    fun runLifecycleStage(
        stage: ProductionFrameStage,
        event: ProductionFrameLifecycleEvent,
        context: ProductionFrameLifecycleContext
    ): StageResult {
        try {
            val result = pipeline.dispatchStage(stage, event, context)
            if (diagnosticsSink === NoOpProductionFrameDiagnosticsSink) return result
            try {
                diagnosticsSink.onEvent(
                    ProductionFrameDiagnosticEvent(
                        backendType = backendType,
                        stage = stage,
                        lifecycleEvent = event,
                        outcome = when {
                            !result.continuationSafe -> ProductionFrameDiagnosticOutcome.ABORTED_UNSAFE
                            result.succeeded -> ProductionFrameDiagnosticOutcome.SUCCEEDED
                            else -> ProductionFrameDiagnosticOutcome.FAILED
                        },
                        pipelineGeneration = context.timestampMs,
                        width = context.width,
                        height = context.height
                    )
                )
            } catch (ignored: Throwable) {
                // Diagnostic failures are ignored.
            }
            return result
        } catch (throwable: Throwable) {
            val failed = when (stage) {
                ProductionFrameStage.BEAUTY_BASE,
                ProductionFrameStage.BASE_FALLBACK -> StageResult.failedUnsafe
                else -> StageResult.failedSafe
            }
            if (diagnosticsSink !== NoOpProductionFrameDiagnosticsSink) {
                try {
                    diagnosticsSink.onEvent(
                        ProductionFrameDiagnosticEvent(
                            backendType = backendType,
                            stage = stage,
                            lifecycleEvent = event,
                            outcome = ProductionFrameDiagnosticOutcome.FAILED,
                            pipelineGeneration = context.timestampMs,
                            width = context.width,
                            height = context.height,
                            errorType = throwable.javaClass.simpleName,
                            message = throwable.message
                        )
                    )
                } catch (ignored: Throwable) {
                    // Diagnostic failures are ignored.
                }
            }
            return failed
        }
    }

    /**
     * Stops at the first result that is not continuation-safe and returns it; safe failures
     * neither stop the loop nor show in the return value, so a full pass or an empty list gives
     * successSafe.
     */
    fun runLifecycleStages(
        stages: List<ProductionFrameStage>,
        event: ProductionFrameLifecycleEvent,
        context: ProductionFrameLifecycleContext
    ): StageResult {
        stages.forEach { stage ->
            val result = runLifecycleStage(stage, event, context)
            if (!result.continuationSafe) return result
        }
        return StageResult.successSafe
    }

    /**
     * Never stops early, so every stage gets DESTROY even after another failed; destroyed only
     * goes from true to false, and any unsafe result makes the whole call return failedUnsafe
     * while safe failures still count as destroyed.
     */
    fun destroy(context: ProductionFrameLifecycleContext): StageResult {
        var destroyed = true
        destroyStages.forEach { stage ->
            val result = runLifecycleStage(stage, ProductionFrameLifecycleEvent.DESTROY, context)
            if (!destroyed || !result.continuationSafe) destroyed = false
        }
        return if (destroyed) StageResult.successSafe else StageResult.failedUnsafe
    }

    /**
     * Example: beauty fails safely, the fallback succeeds, condition() is false, so
     * REGULAR_OBSERVER runs, then PROCESSOR_CHAIN, then the five observerStages, giving
     * successSafe if none was unsafe.
     */
    fun run(frame: ProductionFrame): StageResult {
        val beauty = runStage(ProductionFrameStage.BEAUTY_BASE, frame)
        if (!beauty.continuationSafe) return beauty
        // The fallback must both succeed and stay continuation-safe, otherwise the frame ends with
        // failedUnsafe whatever the fallback returned.
        if (!beauty.succeeded) {
            val fallback = runStage(ProductionFrameStage.BASE_FALLBACK, frame)
            if (!fallback.succeeded || !fallback.continuationSafe) return StageResult.failedUnsafe
        }

        // condition() is evaluated once here, before the processor chain.
        val regularAfterProcessor = condition()
        if (!regularAfterProcessor) {
            val regular = runStage(ProductionFrameStage.REGULAR_OBSERVER, frame)
            if (!regular.continuationSafe) return regular
        }

        val processor = runStage(ProductionFrameStage.PROCESSOR_CHAIN, frame)
        if (!processor.continuationSafe) return processor

        if (regularAfterProcessor) {
            val regular = runStage(ProductionFrameStage.REGULAR_OBSERVER, frame)
            if (!regular.continuationSafe) return regular
        }

        // Stages that fail safely are passed over; only an unsafe result ends the loop.
        observerStages.forEach { stage ->
            val result = runStage(stage, frame)
            if (!result.continuationSafe) return result
        }
        return StageResult.successSafe
    }


    companion object {
        /**
         * The eight frame stages, every stage named in run except BASE_FALLBACK.
         */
        val allStages: List<ProductionFrameStage> = listOf(
            ProductionFrameStage.BEAUTY_BASE,
            ProductionFrameStage.PROCESSOR_CHAIN,
            ProductionFrameStage.NDI,
            ProductionFrameStage.HDMI,
            ProductionFrameStage.REGULAR_OBSERVER,
            ProductionFrameStage.EXPORT_OBSERVER,
            ProductionFrameStage.PIXEL_BUFFER,
            ProductionFrameStage.FINAL_OUTPUT
        )

        /**
         * Same eight stages as allStages, with PIXEL_BUFFER right after PROCESSOR_CHAIN and NDI
         * and HDMI after the observers.
         */
        val alternateStages: List<ProductionFrameStage> = listOf(
            ProductionFrameStage.BEAUTY_BASE,
            ProductionFrameStage.PROCESSOR_CHAIN,
            ProductionFrameStage.PIXEL_BUFFER,
            ProductionFrameStage.REGULAR_OBSERVER,
            ProductionFrameStage.EXPORT_OBSERVER,
            ProductionFrameStage.NDI,
            ProductionFrameStage.HDMI,
            ProductionFrameStage.FINAL_OUTPUT
        )

        /**
         * The tail that run sends every frame through after the regular observer, in this order.
         */
        val observerStages: Array<ProductionFrameStage> = arrayOf(
            ProductionFrameStage.EXPORT_OBSERVER,
            ProductionFrameStage.PIXEL_BUFFER,
            ProductionFrameStage.NDI,
            ProductionFrameStage.HDMI,
            ProductionFrameStage.FINAL_OUTPUT
        )

        /**
         * Teardown order used by destroy: the same eight stages as allStages, with HDMI moved up
         * to third.
         */
        val destroyStages: List<ProductionFrameStage> = listOf(
            ProductionFrameStage.BEAUTY_BASE,
            ProductionFrameStage.PROCESSOR_CHAIN,
            ProductionFrameStage.HDMI,
            ProductionFrameStage.REGULAR_OBSERVER,
            ProductionFrameStage.EXPORT_OBSERVER,
            ProductionFrameStage.PIXEL_BUFFER,
            ProductionFrameStage.NDI,
            ProductionFrameStage.FINAL_OUTPUT
        )
    }
}
