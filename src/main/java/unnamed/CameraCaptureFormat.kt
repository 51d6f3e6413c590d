/*
 * Describes a capture mode by width, height and frame rate; equality, hashing and the text form
 * all use exactly these three fields.
 */
package unnamed

data class CameraCaptureFormat(
    val width: Int,
    val height: Int,
    val fps: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CameraCaptureFormat) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (fps != other.fps) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31: width 1, height 2 and fps 3 give (1*31+2)*31+3 =
        // 1026.
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + fps.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraCaptureFormat(" +
                "width=$width, " +
                "height=$height, " +
                "fps=$fps" +
                ")"
    }
}
