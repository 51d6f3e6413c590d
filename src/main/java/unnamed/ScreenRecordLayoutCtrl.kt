/*
 * Keeps a canvas size and a content layout, and converts the layout into a normalized rectangle on
 * that canvas. bindCanvasSize and updateContentRect store state, and getNormalizedRect reads both.
 * layout is lateinit and updateContentRect copies it, so it must be assigned before either
 * updateContentRect or getNormalizedRect is called.
 */
package unnamed

import android.graphics.RectF
import com.yy.yycampro.home.impl.thunder.texture.processor.TextureGeometry
import tv.athena.klog.api.KLog

private const val TAG = "ScreenRecordLayoutCtrl"

class ScreenRecordLayoutCtrl {

    var canvasWidth: Int = 0
    var canvasHeight: Int = 0
    lateinit var layout: ScreenRecordLayout
    val layoutState: ScreenRecordLayout get() = layout

    /** 绑定画布尺寸 */
    fun bindCanvasSize(width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height
        KLog.i(TAG, "bindCanvasSize: ${width}x$height")
    }

    fun getNormalizedRect(): RectF {
        // Any non-positive layout or view size falls back to the full unit rectangle and skips the
        // conversion below.
        if (layout.width <= 0 || layout.height <= 0 || layout.viewWidth <= 0 || layout.viewHeight <= 0) {
            return RectF(0f, 0f, 1f, 1f)
        }
        // The canvas size is passed through as last bound. The helper's x, y, width and
        // height are logged and then become right and bottom edges, so (0.25, 0.1, 0.5, 0.8) gives
        // RectF(0.25, 0.1, 0.75, 0.9).
        return TextureGeometry.CropHelper.textureCoords(
            layout.left,
            layout.top,
            layout.width,
            layout.height,
            layout.viewWidth,
            layout.viewHeight,
            canvasWidth,
            canvasHeight,
            true
        ).also {
            KLog.i(
                TAG,
                "getNormalizedRect layout=(${layout.left},${layout.top},${layout.width},${layout.height}) " +
                        "view=${layout.viewWidth}x${layout.viewHeight} canvas=${canvasWidth}x$canvasHeight " +
                        "normalized=(${it.x},${it.y},${it.width},${it.height}) visible=${layout.visible}"
            )
        }.let { RectF(it.x, it.y, it.width + it.x, it.height + it.y) }
    }

    /** 更新内容框 */
    fun updateContentRect(
        viewWidth: Int,
        viewHeight: Int,
        layoutLeft: Float,
        layoutTop: Float,
        layoutWidth: Float,
        layoutHeight: Float
    ) {
        // Only position, size and view size are replaced; every other layout field, such as
        // visible, keeps its value.
        layout = layout.copy(
            left = layoutLeft,
            top = layoutTop,
            width = layoutWidth,
            height = layoutHeight,
            viewWidth = viewWidth,
            viewHeight = viewHeight
        )
        KLog.i(
            TAG,
            "updateContentRect rect=($layoutLeft,$layoutTop,$layoutWidth,$layoutHeight) view=${viewWidth}x${viewHeight} canvas=${canvasWidth}x$canvasHeight"
        )
    }
}
