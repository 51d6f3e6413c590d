/*
 * One sample of the capture framework's diagnostics for the debug panel: framework session, video
 * runtime, camera performance and delivery counters, taken at sampledAtNs.
 */
package unnamed

import com.yy.yycampro.camera.integration.FrameworkSnapshot

data class FrameworkDiagnostics(
    val framework: FrameworkSnapshot,
    val video: VideoRuntimeDiagnostics?,
    val camera: CameraCapturePerformanceInfo?,
    val cameraDelivery: VideoDeliverySnapshot?,
    val sampledAtNs: Long,
    val runId: Long?,
)
