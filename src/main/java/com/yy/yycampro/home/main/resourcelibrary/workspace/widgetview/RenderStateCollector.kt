/*
 * Turns each (needRender, inQRScan) emission into a start or stop of GIF rendering, or a one-off
 * static frame push, on its ImageWidgetView.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog

internal class RenderStateCollector(
    private val view: ImageWidgetView
) : FlowCollector<Pair<Boolean, Boolean>> {

    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        val (needRender, inQRScan) = value
        KLog.i(
            "ImageWidgetView",
            "onWidgetBound: widgetId=${view.widgetId}, needRender=${needRender}, inQRScan=${inQRScan}"
        )
        // Disabled rendering stops GIFs and cancels pending work. During a QR scan, GIFs pause.
        if (!needRender) {
            view.stopGifRender()
            view.cancelPendingWork("render_disabled")
            return
        }
        if (view.isGifItem()) {
            if (inQRScan) {
                view.stopGifRender()
            } else {
                view.startGifRender()
            }
        } else {
            view.onStart()
        }
    }
}
