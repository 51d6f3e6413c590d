/*
 * Runs one of several actions on a ResourceConfigView, chosen by the integer given at
 * construction: closing the view, resetting its logic state, opening a gesture-event picker,
 * opening a single-item preview editor, or applying a chosen event set. The picker path passes a
 * new instance with action 5 as the picker's listener, so the value the picker invokes it with
 * lands in the else branch and is written into the logic state. Both dialog paths show nothing if
 * the fragment manager has saved its state or a fragment with the same tag is already present.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.DialogFragment
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.resourcelibrary.config.ResourceConfigView
import com.yy.yycampro.home.main.resourcelibrary.workspace.SingleWidgetPreviewFragment
import kotlinx.coroutines.flow.update
import tv.athena.klog.api.KLog

private const val TAG = "ResourceConfigView"

class ResourceConfigClickHandler(
    val configView: ResourceConfigView,
    val action: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (action) {
            // Actions 0 and 1 behave the same and both hide the view with its animation.
            0 -> configView.hide(true)
            1 -> configView.hide(true)
            2 -> configView.logic.clearState()
            3 -> {
                val fm = configView.fragmentManager
                // Skipping when the state is saved avoids calling show() after the host saved its
                // instance state, and the tag lookup keeps repeated taps from stacking a second
                // picker.
                if (fm != null && !fm.isStateSaved && fm.findFragmentByTag("GestureConfigFragment") == null) {
                    val activity = ActivityTracker.homeActivity
                    // A missing home activity counts as unsupported, so the bottom sheet variant
                    // is used.
                    val useFragment = activity?.isSupported() ?: false
                    val fragment: DialogFragment
                    val config: ConfigStore
                    if (useFragment) {
                        val f = GestureConfigFragment()
                        fragment = f
                        config = f
                    } else {
                        val bs = GestureConfigBottomSheet()
                        fragment = bs
                        config = bs
                    }
                    // The picker is seeded with the events already selected, so it opens showing
                    // the current choice.
                    val currentEvents = configView.logic.stateFlow.value.selectedEvents
                    config.setEnabledKeys(currentEvents)
                    // Mode 5 handles the selected event set
                    config.bindListener(ResourceConfigClickHandler(configView, 5))
                    fragment.show(fm, "GestureConfigFragment")
                }
            }
            4 -> {
                // Without a resource item there is nothing to preview, so the click is ignored.
                val resItem = configView.resourceItem ?: return
                val activity = ActivityTracker.homeActivity as? FragmentActivity
                if (activity == null) {
                    KLog.w(TAG, "layoutItemEdit click but homeActivity is null")
                    return
                }
                val fm = activity.supportFragmentManager
                if (fm.isStateSaved) return
                if (fm.findFragmentByTag("SingleWidgetPreviewFragment") != null) {
                    KLog.i(TAG, "SingleWidgetPreviewFragment already shown")
                    return
                }
                val preview = SingleWidgetPreviewFragment()
                preview.currentItem = resItem
                // pendingItem is a separate instance made by each subtype's data-class copy(), so
                // the pending edit does not replace currentItem.
                val clonedItem = when (val it = resItem) {
                    is ResourceItem.TextItem -> it.copy()
                    is ResourceItem.ImageItem -> it.copy()
                    is ResourceItem.WidgetItem -> it.copy()
                    is ResourceItem.AudioItem -> it.copy()
                    is ResourceItem.VideoItem -> it.copy()
                }
                // The fragment binds pendingItem to its preview once its view exists.
                preview.pendingItem = clonedItem
                preview.show(fm, "SingleWidgetPreviewFragment")
                val allTypes = ResourceListHolder.getList()
                // resourceType must be non-null here; a type missing from the list gives index -1,
                // which falls back to 0, so it is reported as "0".
                val restypePos = allTypes.indexOf(configView.resourceType!!).takeIf { it >= 0 } ?: 0
                StatisticsReporter2.reportEvent("60142619", hashMapOf("mtr_id" to configView.resourceItem?.id.toString(), "mtr_type" to restypePos.toString()))
                MetricsReportUtils.reportReturnCodeWithDefaults(6, "mtrl/material/edit/open", 0L, null, hashMapOf("materialID" to configView.resourceItem?.id.toString(), "materialType" to (configView.resourceType?.toTypeString() ?: ""), "typeIndex" to restypePos.toString()))
            }
            else -> {
                // The value must be a Set or the cast throws; a non-empty set marks the state
                // dirty and enables confirm, an empty one resets the state.
                val ids = value as Set<*>
                if (ids.isNotEmpty()) {
                    configView.logic.state.update { it.copy(selectedEvents = ids.filterIsInstance<String>().toSet(), hasChanges = true) }
                } else {
                    configView.logic.clearState()
                }
            }
        }
    }
}
