/*
 * Handles image load results for one image widget. Failures are only logged. A ready bitmap is
 * copied into a new mutable bitmap with the same config and handed to the widget, together with
 * the widgetId given at construction.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.ImageWidgetView
import tv.athena.klog.api.KLog

private const val TAG = "ImageWidgetView"

/**
 * 复制 Glide 加载得到的 Bitmap 再渲染；不复用 Target 内可能被池化回收的 Bitmap。
 */
class ImageWidgetLoadListener(
    private val widget: ImageWidgetView,
    private val widgetId: Long,
) : LoadCallback<Bitmap> {

    override fun onLoadFailed(e: GlideException?, target: LoadTarget<*>) {
        KLog.i(TAG, "onLoadFailed: widgetId=${widget.widgetId}, $e")
    }

    override fun onResourceReady(
        resource: Bitmap, model: Any, target: LoadTarget<*>?,
        dataSource: DataSource
    ) {
        KLog.i(TAG, "onResourceReady: widgetId=${widget.widgetId}")
        // Without a config the bitmap cannot be copied, so the method returns without rendering
        // and without a warning.
        val config = resource.config ?: return
        // runCatching turns a thrown copy error into a failure, and Bitmap.copy may also return
        // null. Both cases skip rendering below.
        val copyResult = runCatching { resource.copy(config, true) }
        val renderBitmap = copyResult.getOrNull() ?: run {
            KLog.w(TAG, "onResourceReady: copy bitmap fail, skip render, widgetId=${widget.widgetId}, config=$config, " +
                "size=${resource.width}x${resource.height}, recycled=${resource.isRecycled}, " +
                "err=${copyResult.exceptionOrNull()}")
            return
        }
        widget.renderBitmap(renderBitmap, widgetId)
    }
}
