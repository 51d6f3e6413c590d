/*
 * An immutable result of choosing a frame backend, holding the previous and active types (either
 * may be null), an epoch and two change flags.
 */
package unnamed

import com.yy.yycampro.camera.integration.processing.ProductionFrameBackendType

internal data class ProductionFrameBackendSelection(
    val previous: ProductionFrameBackendType?,
    val active: ProductionFrameBackendType?,
    val epoch: Long,
    val changed: Boolean,
    val activated: Boolean,
)
