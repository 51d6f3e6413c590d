/*
 * The image side of the layer order: hands the published order to the overlay image controller,
 * which gives each widget image its index as z-order.
 */
package unnamed

class ImageOverlayLayer(private val imageApi: OverlayImageController) : OverlayLayer {
    override fun onLayerOrderChanged(layerIndexes: Map<String, Int>) {
        imageApi.applyLayerOrder(layerIndexes)
    }
}
