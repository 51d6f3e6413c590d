/*
 * Carries one production frame diagnostic record. It holds the backend and pipeline generation it
 * came from, an optional stage or lifecycle event, the outcome, frame geometry and timing, and
 * optional error text, but no frame pixel data.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import com.yy.yycampro.camera.integration.processing.ProductionFrameDiagnosticOutcome
import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage

/**
 * Minimal production diagnostic event without raw frame payloads.
 */
data class DiagnosticEvent(
    val backend: ProductionFrameBackendType,
    val stage: ProductionFrameStage?,
    val lifecycleEvent: ProductionFrameLifecycleEvent?,
    val outcome: ProductionFrameDiagnosticOutcome,
    val pipelineGeneration: Long,
    val frameIndex: Long = 0L,
    val width: Int = 0,
    val height: Int = 0,
    val rotation: Int = 0,
    val mirrored: Boolean = false,
    val isFrontCamera: Boolean = false,
    val timestampMs: Long = 0L,
    val timestampNs: Long = 0L,
    val errorType: String? = null,
    val message: String? = null
) {
    /**
     * Overrides the data-class default so the text reads ProductionFrameDiagnostic rather than
     * DiagnosticEvent. Every property still appears in declaration order, and null values print as
     * null.
     */
    override fun toString(): String =
        "ProductionFrameDiagnostic(backend=$backend, stage=$stage, lifecycleEvent=$lifecycleEvent, " +
            "outcome=$outcome, pipelineGeneration=$pipelineGeneration, frameIndex=$frameIndex, " +
            "width=$width, height=$height, rotation=$rotation, mirrored=$mirrored, " +
            "isFrontCamera=$isFrontCamera, timestampMs=$timestampMs, timestampNs=$timestampNs, " +
            "errorType=$errorType, message=$message)"
}
