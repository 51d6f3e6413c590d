/*
 * The video materials' part of the workspace layer order: each new order (layer id to index,
 * bottom first) becomes the z-index later adds read, and every video already shown whose index
 * changed gets it through a layout update that keeps the rest of its layout.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.api.VideoMaterialOverlayApi

class VideoMaterialLayer(private val videoApi: VideoMaterialOverlayApi) : OverlayLayer {
    override fun onLayerOrderChanged(layerIndexes: Map<String, Int>) {
        videoApi.zIndexes = layerIndexes
        layerIndexes.forEach { (id, index) ->
            val material = videoApi.materials[id] ?: return@forEach
            if (material.zIndex != index) {
                videoApi.updateVideoRect(
                    id, material.left, material.top, material.boxWidth, material.boxHeight,
                    material.viewWidth, material.viewHeight, material.rotation, index,
                )
            }
        }
    }
}
