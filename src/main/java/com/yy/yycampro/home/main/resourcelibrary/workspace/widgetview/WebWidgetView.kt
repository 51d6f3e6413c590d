/*
 * Workspace widget for web and chat pages. It hosts the NoTouchWebView that WorkspaceView builds,
 * and whenever the page finishes loading or reports a content change it draws the page into a new
 * bitmap and hands it to renderBitmap, where only the newest pending web frame is kept. onStart
 * captures the current page again.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.resourcelibrary.workspace.NoTouchWebView

class WebWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RenderImageWidgetView(context, attrs) {

    @JvmField
    var webView: NoTouchWebView? = null

    override fun onCustomContentAttached(contentView: View, item: ResourceItem) {
        ensureOwnerToken()
        val web = contentView as? NoTouchWebView ?: return
        webView = web
        web.setOnPageLoadedCallback { onStart() }
        web.setOnContentChangeCallback { onStart() }
    }

    /** Draws the page at its current size; nothing is sent before the page has been laid out. */
    override fun onStart() {
        val web = webView ?: return
        if (web.width <= 0 || web.height <= 0) return
        val bitmap = Bitmap.createBitmap(web.width, web.height, Bitmap.Config.ARGB_8888)
        web.draw(Canvas(bitmap))
        renderBitmap(bitmap, null)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
