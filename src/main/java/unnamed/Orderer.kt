/*
 * Draws the compositor's renderers in the published layer order. processAll only prepares each
 * initialized renderer for the frame (drawBuffer); computeOrder then draws: first everything that
 * is not in the order (updateTargets, with the ordered ids excluded), then each ordered id, bottom
 * first, through the first renderer that holds a layer of that id (setBoolParam). Without a
 * published order every renderer draws all its layers unordered. The returned FrameOrder tells
 * which ids were drawn and which had no layer, for the compositor's log.
 */
package unnamed

import java.nio.FloatBuffer

class Orderer(
    private val overlayApi: OverlayLayerApi,
    val renderers: List<GpuFilter>,
) {
    class FrameOrder(
        val orderedIds: List<String>,
        val drawnIds: List<String>,
        val missingIds: List<String>,
        val activeRenderers: List<GpuFilter>,
    )

    fun processAll(textureId: Int, matrix: FloatBuffer?, width: Int, height: Int) {
        renderers.filter { it.isInitialized }.forEach { renderer ->
            renderer.drawBuffer(textureId, matrix, width, height)
        }
    }

    fun computeOrder(width: Int, height: Int): FrameOrder {
        val active = renderers.filter { it.isInitialized }
        val orderedIds = synchronized(overlayApi.lock) {
            if (overlayApi.ready) overlayApi.orderedIds else emptyList()
        }
        val excluded = orderedIds.toSet()
        active.forEach { it.updateTargets(excluded, width, height) }
        if (orderedIds.isEmpty()) {
            return FrameOrder(orderedIds, emptyList(), emptyList(), active)
        }
        val drawn = ArrayList<String>()
        val missing = ArrayList<String>()
        for (id in orderedIds) {
            if (active.any { it.setBoolParam(width, height, id) }) drawn.add(id) else missing.add(id)
        }
        return FrameOrder(orderedIds, drawn, missing, active)
    }
}
