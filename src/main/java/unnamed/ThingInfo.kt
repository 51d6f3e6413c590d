/*
 * One identified object in a frame: its type and its box (x, y, width, height).
 */
package unnamed

class ThingInfo {
    var type: Int = 0
    var x: Float = 0f
    var y: Float = 0f
    var width: Float = 0f
    var height: Float = 0f

    override fun toString(): String = "ThingInfo(type=$type, x=$x, y=$y, width=$width, height=$height)"
}
