/*
 * Immutable canvas dimensions that accept only positive sizes in an exact 16:9 or 9:16 ratio, and
 * compare by value.
 */
package com.yy.yycampro.home.impl.thunder.texture.api

/**
 * Fixed canvas size for screen-record output.
 *
 * The canvas always keeps a 16:9 or 9:16 ratio.
 */
class CanvasSize(val width: Int, val height: Int) {
    init {
        require(width > 0) { "width must be > 0" }
        require(height > 0) { "height must be > 0" }
        // The products are widened to Long so large sides cannot overflow Int. For example,
        // 1080x1920 passes because 1080*16 and 1920*9 are both 17280.
        require(width * 16L == height * 9L || width * 9L == height * 16L) {
            "screen record canvas must keep 16:9 or 9:16 ratio, got ${width}x${height}"
        }
    }

    /**
     * Equality by width and height lets setScreenRecordCanvasSize skip a size that has not
     * changed.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is CanvasSize && width == other.width && height == other.height)
    }

    override fun hashCode(): Int = 31 * width.hashCode() + height.hashCode()
    override fun toString(): String = "${width}x$height"

    companion object {
        @JvmField
        val PORTRAIT = CanvasSize(1080, 1920)

        @JvmField
        val DEFAULT_PORTRAIT = CanvasSize(1080, 1920)

        @JvmField
        val LANDSCAPE = CanvasSize(1920, 1080)
    }
}
