/*
 * Gates each camera frame before it reaches the dispatcher held by processorHolder, and records
 * one diagnostic event for every frame that arrives. A frame is dropped when the enabled input
 * reports false, or when its pipeline generation differs from the current config. Otherwise it is
 * dispatched, and the outcome is reported as succeeded or failed. Every event is tagged with the
 * CAMERA_PROCESSOR backend and the FINAL_OUTPUT stage, and carries the frame's generation and
 * index.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import com.yy.yycampro.camera.integration.processing.ProductionFrameDiagnosticOutcome
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage

internal class GuardedFrameProcessor(
    private val enabled: CaptureInput<Boolean>,
    private val generationState: CaptureInput<PipelineConfig>,
    private val processorHolder: DispatchingThunk<FrameDispatcher, Unit>,
    private val reporter: DiagnosticsReporter,
) : FrameListener3 {

    override fun process(
        frame: CameraTextureFrame,
    ) {
        // The config is read once per frame, so the generation comparison below uses a single
        // snapshot even if generationState changes meanwhile.
        val config = generationState.invoke()
        if (!enabled.invoke()) {
            report(
                frame = frame,
                outcome = ProductionFrameDiagnosticOutcome.SKIPPED_INACTIVE,
            )
            return
        }
        // A frame produced under an older or newer generation is reported as STALE_GENERATION and
        // never reaches the dispatcher.
        if (frame.pipelineGeneration != config.pipelineGeneration) {
            report(
                frame = frame,
                outcome = ProductionFrameDiagnosticOutcome.STALE_GENERATION,
            )
            return
        }
        try {
            // SUCCEEDED is reported only when the dispatcher returns normally. Because report
            // never throws, that report cannot itself land in the catch block as a FAILED event.
            processorHolder.target.process(frame)
            report(
                frame = frame,
                outcome = ProductionFrameDiagnosticOutcome.SUCCEEDED,
            )
        } catch (error: Throwable) {
            // Any Throwable from dispatch, including Errors, is swallowed here and reported with
            // its simple class name and message (which may be null). Nothing is rethrown to the
            // caller.
            report(
                frame = frame,
                outcome = ProductionFrameDiagnosticOutcome.FAILED,
                errorType = error::class.java.simpleName,
                message = error.message,
            )
        }
    }

    private fun report(
        frame: CameraTextureFrame,
        outcome: ProductionFrameDiagnosticOutcome,
        errorType: String? = null,
        message: String? = null,
    ) {
        // runCatching discards any reporter failure, so diagnostics can never abort or throw out
        // of process.
        runCatching {
            reporter.report(
                DiagnosticEvent(
                    backend = ProductionFrameBackendType.CAMERA_PROCESSOR,
                    stage = ProductionFrameStage.FINAL_OUTPUT,
                    lifecycleEvent = null,
                    outcome = outcome,
                    pipelineGeneration = frame.pipelineGeneration,
                    frameIndex = frame.frameIndex,
                    errorType = errorType,
                    message = message,
                ),
            )
        }
    }
}
