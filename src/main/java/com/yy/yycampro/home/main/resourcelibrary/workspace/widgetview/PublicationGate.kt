/*
 * Whether a render widget may publish its frames as an overlay, and where it last published: the
 * facade and the overlay controller of that facade. RenderImageWidgetView guards both with its own
 * lock.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import unnamed.OverlayImageController

class PublicationGate {
    var enabled = false
    var current: OverlayPublication? = null

    class OverlayPublication(
        val facade: TextureFrameFacade,
        val controller: OverlayImageController,
    )
}
