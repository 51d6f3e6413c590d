/*
 * A white-balance calibration point: a colour temperature in kelvin with the red/green and
 * blue/green gain ratios the camera measures there. value is the kelvin, the key comparators sort on.
 */
package unnamed

data class WbAnchor(val kelvin: Float, val redRatio: Float, val blueRatio: Float) {
    val value: Float get() = kelvin
}
