/*
 * A mutable holder for a single on/off switch, off by default.
 */
package unnamed

data class GreenMattingSwitchInfo(
    var open: Boolean = false
)
