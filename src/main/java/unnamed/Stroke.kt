/*
 * Holds a stroke width and color as plain ints, both defaulting to zero.
 */
package unnamed

data class Stroke(
    val strokeWidth: Int = 0,
    val strokeColor: Int = 0
)
