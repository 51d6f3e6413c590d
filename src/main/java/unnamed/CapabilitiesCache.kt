/*
 * Keeps a capture source and an atomic slot for capabilities with their camera id, initially
 * empty.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

class CapabilitiesCache(
    val source: CaptureRequestSink
) {
    data class CachedCapabilities(
        val cameraId: String?,
        val capabilities: CameraControlCapabilities
    )

    val cached = AtomicReference<CachedCapabilities?>(null)
}
