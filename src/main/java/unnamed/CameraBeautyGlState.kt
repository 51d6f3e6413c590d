/*
 * Pairs a framebuffer id with a viewport array. The hashCode adds the array's content hash to 31
 * times the framebuffer hash.
 */
package unnamed

data class CameraBeautyGlState(val framebuffer: Int, val viewport: IntArray) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is CameraBeautyGlState && framebuffer == other.framebuffer && viewport.contentEquals(other.viewport)
    }

    override fun hashCode(): Int {
        return viewport.contentHashCode() + framebuffer.hashCode() * 31
    }
}
