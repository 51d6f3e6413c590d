/*
 * A position of the ISO or white balance slider, as a percentage of its range.
 */
package unnamed

data class IsoObservation(val percent: Int) {
    val progress get() = percent
}
