/*
 * One production-frame diagnostic: which backend and stage, the lifecycle event for lifecycle
 * stages (null for frames), the outcome, the frame's pipeline generation and index, and for a
 * failure the error's simple class name and message.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType
import com.yy.yycampro.camera.integration.processing.ProductionFrameDiagnosticOutcome
import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent
import com.yy.yycampro.camera.integration.processing.ProductionFrameStage

data class DiagnosticEvent(
    val backend: ProductionFrameBackendType,
    val stage: ProductionFrameStage,
    val lifecycleEvent: ProductionFrameLifecycleEvent?,
    val outcome: ProductionFrameDiagnosticOutcome,
    val pipelineGeneration: Long,
    val frameIndex: Long,
    val errorType: String? = null,
    val message: String? = null,
)
