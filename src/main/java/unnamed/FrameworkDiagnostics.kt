package unnamed

import com.yy.yycampro.camera.integration.FrameworkSnapshot

data class FrameworkDiagnostics(
    val framework: FrameworkSnapshot,
    val video: VideoRuntimeDiagnostics?,
    val camera: CameraCapturePerformanceInfo?,
    val effects: IntegrationSnapshot?,
    val output: OutputDiagnostics?,
    val cameraDelivery: VideoDeliverySnapshot?,
    val sampledAtNs: Long,
    val runId: Long?,
    val boundaries: Map<PipelineKey, UsBoundary>,
)
