/*
 * Applies a requested material-to-z-index map in two layers. First it updates the overlay API's
 * own zIndexes and material states, then the backend overlay manager's orders keyed by source id.
 * Materials without a source id or a stored state are skipped. The manager is updated only when at
 * least one entry applied.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.api.VideoMaterialOverlayApi
import tv.athena.klog.api.KLog

class OverlayOrderUpdater(val controller: VideoMaterialOverlayApi) : LayerOrderListener {
    override fun updateLayerOrders(zIndexByMaterial: LinkedHashMap<String, Int>) {
        // The whole requested map is stored, including names that are skipped below.
        controller.zIndexes = zIndexByMaterial.toMap()
        // Keeps request order. Example: a request {a=1, b=2} where only a has source id 7 and a
        // state yields {7=1}.
        val updatedOrders = linkedMapOf<Long, Int>()
        zIndexByMaterial.forEach { (materialName, zIndex) ->
            val sourceId = controller.sourceIds[materialName] ?: return@forEach
            val state = controller.materials[materialName] ?: return@forEach
            controller.materials[materialName] = state.copy(zIndex = zIndex)
            updatedOrders[sourceId] = zIndex
        }
        if (updatedOrders.isNotEmpty()) {
            val overlayManager = controller.backend.holder.overlayManager
            val orders = updatedOrders.toMap()
            // Replaces the manager's whole order map with only this call's applied entries. Source
            // ids without a state keep nothing beyond that map.
            overlayManager.layerOrders = orders
            orders.forEach { (sourceId, zIndex) ->
                overlayManager.states[sourceId]?.layerOrder = zIndex
            }
            KLog.i(
                "VideoOverlayManager",
                "updateLayerOrders orders=$orders totalStates=${overlayManager.states.size}"
            )
        }
        KLog.i(
            controller.tag,
            "updateLayerOrders requested=$zIndexByMaterial applied=$updatedOrders currentMaterials=${controller.materials.keys}"
        )
    }
}
