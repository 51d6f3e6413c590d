package unnamed

/**
 * Represents a Configuration for text rendering style.
 *
 * @property textColor Text color.
 * @property strokeColor Text stroke color.
 * @property strokeWidth Text stroke width.
 * @property isTextGradient Flag denoting whether the text gradient is enabled
 * @property textGradientStart Start color of the text gradient
 * @property textGradientEnd End color of the text gradient
 * @property isShadowGradient Flag denoting whether the shadow gradient is enabled
 * @property shadowGradientStart Start color of the shadow gradient
 * @property shadowGradientEnd End color of the shadow gradient
 * @property shadowDx Horizontal shadow offset
 * @property shadowDy Vertical shadow offset
 */
data class TextStyleConfig(
    val textColor: Int,
    val strokeColor: Int,
    val strokeWidth: Float,
    val isTextGradient: Boolean = false,
    val textGradientStart: Int = 0,
    val textGradientEnd: Int = 0,
    val isShadowGradient: Boolean = false,
    val shadowGradientStart: Int = 0,
    val shadowGradientEnd: Int = 0,
    val shadowDx: Float = 0f,
    val shadowDy: Float = 0f,
)
