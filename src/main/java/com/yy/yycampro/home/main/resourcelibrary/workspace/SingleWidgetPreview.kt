/*
 * Holds the one widget of the edit preview dialog. bind shows an image or text item as an
 * ImageWidgetView centred in this view, with overlay publication off so the preview never reaches
 * the live picture. isLand mirrors the host orientation; WidgetView.isInWorkspace reads it to pick
 * the item's landscape or portrait coordinates.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.ImageWidgetView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView

class SingleWidgetPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    var isLand = false
        private set
    var resourceItem: ResourceItem? = null
        private set
    var widgetView: ImageWidgetView? = null
        private set

    fun setIsLand(isLand: Boolean) {
        this.isLand = isLand
    }

    /** Replaces any earlier widget; onBound runs once the new one is added. */
    fun bind(item: ResourceItem, onBound: (() -> Unit)?) {
        widgetView?.cleanup()
        removeAllViews()
        resourceItem = item
        // item.w and item.h are the content size; an item without one starts at the minimum size.
        val contentW = if (item.w > 0) item.w else WidgetView.DEFAULT_MIN_SIZE
        val contentH = if (item.h > 0) item.h else WidgetView.DEFAULT_MIN_SIZE
        val content = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_XY
        }
        val widget = ImageWidgetView(context, null).apply {
            minWidth = WidgetView.DEFAULT_MIN_SIZE
            minHeight = WidgetView.DEFAULT_MIN_SIZE
            ratioLocked = true
            aspectRatio = contentW.toFloat() / contentH
            layoutParams = LayoutParams(contentW + WidgetView.ICON_SIZE, contentH + WidgetView.ICON_SIZE, Gravity.CENTER)
            updateParentSize(this@SingleWidgetPreview.width, this@SingleWidgetPreview.height)
            setOverlayPublicationEnabled(false)
            setCustomContent(content, item)
            setPreviewMode(true)
        }
        widgetView = widget
        addView(widget)
        onBound?.invoke()
    }

    override fun onDetachedFromWindow() {
        widgetView?.cleanup()
        super.onDetachedFromWindow()
    }
}
