/*
 * Width and height pair for a screen-recording canvas, with equality over both fields.
 */
package unnamed

class ScreenRecordCanvasConfig(val width: Int, val height: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenRecordCanvasConfig) return false
        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int {
        // A 1080 by 1920 canvas hashes to 31*1080 + 1920 = 35400.
        var result = width
        result = 31 * result + height
        return result
    }

    /**
     * For example: "ScreenRecordCanvasConfig(width=1080, height=1920)".
     */
    override fun toString(): String {
        return "ScreenRecordCanvasConfig(width=$width, height=$height)"
    }
}
