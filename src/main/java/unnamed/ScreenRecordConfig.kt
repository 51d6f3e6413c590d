package unnamed

/**
 * Immutable bundle of capture and canvas sizes, frame rate, landscape and single-app flags.
 */
data class ScreenRecordConfig(
    val captureWidth: Int,
    val captureHeight: Int,
    val fps: Int,
    /** 画面宽度 */
    val canvasWidth: Int,
    val canvasHeight: Int,
    val isLandscape: Boolean,
    val isSingleApp: Boolean
)
