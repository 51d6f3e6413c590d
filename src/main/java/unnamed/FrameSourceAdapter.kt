/*
 * Wraps two callbacks as a FrameBackend: each read of isActive calls the readiness check again,
 * and deactivate runs the supplied callback.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType

/**
 * Adapts a frame source to FrameBackend
 */
class FrameSourceAdapter(
    override val type: ProductionFrameBackendType,
    val isReadyCheck: () -> Boolean,
    val onDeactivate: () -> Unit
) : FrameBackend {
    override val isActive: Boolean get() = isReadyCheck()

    override fun deactivate() {
        onDeactivate()
    }
}
