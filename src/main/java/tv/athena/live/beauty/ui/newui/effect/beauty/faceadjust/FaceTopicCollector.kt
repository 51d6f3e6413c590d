/*
 * Updates which face items the adapter shows as selected whenever the current face effect changes,
 * and ignores null emissions. If the view model reports the user's own face as shown, the self
 * item is added and selected on top of each item's default selection. Otherwise the effect is
 * cached under its id in the view model's repository, and selection follows whichever items match
 * that id.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector

import unnamed.FaceEffect
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Collector for the current face effect: updates the item selection state and
 * notifies the adapter when curFaceEffect changes.
 */
internal class FaceTopicCollector(
    private val fragment: FaceAdjustEffectFragment
) : FlowCollector<FaceEffect?> {

    override suspend fun emit(value: FaceEffect?) {
        LogWrapper.d("FaceAdjustEffectFragment", "[setFaceTopicList][curFaceEffect] face effect:$value")
        if (value != null) {
            val effectId = value.id
            val viewModel = fragment.faceViewModel
            val adapter = fragment.adapter
            if (viewModel != null && viewModel.isSelfFaceShown) {
                // The self item is added before selfFace is checked, so the error branch is
                // reached only when adding it did not set that flag.
                adapter.addOrRemoveSelfItem(true)
                LogWrapper.d("FaceAdjustListAdapter", "[changeSelfFaceItemSelected] select:true")
                if (!adapter.selfFace) {
                    LogWrapper.e("FaceAdjustListAdapter", "changeSelfFaceItemSelected: cur not add self face item")
                } else {
                    // Each item first goes back to its defaultSelected value. For example, an item
                    // that is selected but not selected by default becomes unselected, and then
                    // the self item alone is forced on.
                    for (item in adapter.faceItems) {
                        item.selected = item.defaultSelected
                    }
                    adapter.getSelfFaceItem().selected = true
                    adapter.notifyDataSetChanged()
                }
            } else {
                val cacheViewModel = fragment.faceViewModel
                if (cacheViewModel != null) {
                    LogWrapper.d("FaceAdjustEffectViewModel", "[cacheEffect] faceEffect:$value")
                    // The key is the id's string form; for example, id 12 is stored under "12".
                    // Nothing is stored if the repository or its cache is null.
                    cacheViewModel.faceEffectRepository?.effectCache?.put(effectId.toString(), value)
                }
                LogWrapper.a("FaceAdjustListAdapter", "[changeFaceItemIsUse] effectId:$effectId")
                for (item in adapter.faceItems) {
                    // Only items whose effect id equals effectId end up selected. If none match,
                    // every item is cleared.
                    item.selected = (item.effect.id == effectId)
                }
                adapter.notifyDataSetChanged()
                // This runs after the full refresh, using the same id that set the selection.
                adapter.changeFaceItemSelected(effectId)
            }
        }
    }
}
