/*
 * Declares an output that draws bitmaps onto a Surface, keeps an optional preview bitmap and
 * creates bitmaps of a requested size.
 */
package unnamed

import android.graphics.Bitmap
import android.view.Surface

/**
 * 向 [Surface] 绘制 Bitmap 的渲染出口。
 */
interface CaptureSurfaceSink {
    /**
     * 把 [bitmap] 画到 [surface]。
     */
    fun drawToSurface(surface: Surface, bitmap: Bitmap, listener: (Boolean) -> Unit)

    fun setPreviewBitmap(bitmap: Bitmap)

    fun createBitmap(width: Int, height: Int): Bitmap

}
