/*
 * Immutable holder pairing an effect id, type and filter index with size and position.
 */
package unnamed

data class MultiTextProperty(
        val effectId: Int,
        val type: String,
        val filterIndex: Int,
        val w: Float,
        val h: Float,
        val x: Float,
        val y: Float
)
