/*
 * The frame backends of a VideoFrameBridge and which one is active. Each entry carries the action
 * that activates its backend and the one that deactivates it; the initial backend is activated when
 * the registry is built (for THUNDER_CALLBACK, registering the bridge's observers with the engine).
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType

class BackendEntry(
    val type: ProductionFrameBackendType,
    val activate: () -> Any?,
    val deactivate: () -> Unit,
)

class FrameBackendRegistry(
    entries: List<BackendEntry>,
    initial: ProductionFrameBackendType,
) {
    @Volatile
    private var active: ProductionFrameBackendType? = null

    init {
        active = initial
        entries.first { it.type == initial }.activate()
    }

    fun isActive(type: ProductionFrameBackendType): Boolean = active == type
}
