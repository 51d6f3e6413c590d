/*
 * The shared layer order of the overlay world. The workspace publishes the ids bottom first in
 * orderedIds and tells every layer (the notifiers) the index of each id; the compositor's Orderer
 * reads orderedIds to draw layer by layer. Everything is read and written under lock; disabling it
 * on shutdown stops new orders being published or drawn.
 */
package unnamed

class OverlayLayerApi(
    val layers: List<OverlayLayer>,
) {
    val lock = Any()

    @Volatile
    var enabled = true

    /** Whether an order may be published and drawn now. */
    val ready: Boolean
        get() = enabled

    /** Layer ids bottom first; empty until the workspace publishes an order. */
    var orderedIds: List<String> = emptyList()

    /** The layers told about every new order. */
    val notifiers: List<OverlayLayer>
        get() = layers
}
