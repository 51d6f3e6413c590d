package tv.athena.live.beauty.ui.newui.effect.widget

/**
 * The side of a bubble its arrow points from; value is the code the bubble layout takes.
 */
enum class ArrowDirection(val value: Int) {
    LEFT(0),
    TOP(1),
    RIGHT(2),
    BOTTOM(3)
}
