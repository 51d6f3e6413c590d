/*
 * One overlay image drawn over the video: its bitmap and GL texture, where it sits on the texture
 * (normalized x, y, width, height), its alpha, rotation in degrees, z order and visibility, and the
 * screen rect it was placed at inside a view of viewWidth x viewHeight.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.RectF

data class ImageInfo(
    val id: String,
    var bitmap: Bitmap? = null,
    var textureId: Int = 0,
    var textureX: Float = 0f,
    var textureY: Float = 0f,
    var textureWidth: Float = 1f,
    var textureHeight: Float = 1f,
    var alpha: Float = 1f,
    var rotation: Float = 0f,
    var zOrder: Int = 0,
    var visible: Boolean = true,
    var screenRect: RectF? = null,
    var viewWidth: Int = 0,
    var viewHeight: Int = 0,
) {
    val key: String get() = id
    val x: Float get() = textureX
    val y: Float get() = textureY
    val width: Float get() = textureWidth
    val height: Float get() = textureHeight
    val rotationDegrees: Float get() = rotation
}
