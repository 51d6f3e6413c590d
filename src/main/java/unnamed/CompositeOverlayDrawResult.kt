/*
 * Records ordered, drawn and missing overlay ids and active renderers.
 */
package unnamed

data class CompositeOverlayDrawResult(
    val orderedIds: List<String>,
    val drawnIds: Set<String>,
    val missingIds: List<String>,
    val activeRenderers: ArrayList<*>,
)
