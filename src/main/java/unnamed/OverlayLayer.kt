/*
 * One kind of overlay drawn over the video (images, video materials). It is told the user's layer
 * order as a map from layer id to its index, bottom first, and applies that order to its items.
 */
package unnamed

interface OverlayLayer {
    fun onLayerOrderChanged(layerIndexes: Map<String, Int>)
}
