/*
 * Handles taps on a history row. Action 0 selects the row's item and applies it; any other value
 * closes the row's swipe menu and opens a rename dialog. Selection goes through state shared on
 * the adapter, its selectedId and openedMenu. The actual apply or rename is handed to the history
 * fragment reached through adapter.owner. A new listener is attached on every bind, so item and
 * holder always match the row as it was last bound.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history.opt

import android.view.View
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonEditDialogConfig
import unnamed.BeautyLog
import unnamed.FragmentScopeHelper
import unnamed.EditDialogFragment

internal class ItemActionListener(
    val holder: BeautyHistoryListAdapter.BeautyHistoryViewHolder,
    val adapter: BeautyHistoryListAdapter,
    val item: BeautyHistoryItem,
    val action: Int
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // A tap on a row whose own menu is open only closes that menu, so the first tap
                // after swiping never selects.
                if (holder.swipeLayout.isOpen) {
                    BeautyLog.logInfo(
                        adapter.logTag(),
                        "onClick isOpen true:${holder.swipeLayout} <- ${adapter.openedMenu}"
                    )
                    holder.swipeLayout.smoothClose()
                } else {
                    BeautyLog.logInfo(
                        adapter.logTag(),
                        "onClick isOpen false:${holder.swipeLayout} <- ${adapter.openedMenu}"
                    )
                    // When another row's menu is open, the tap just closes that menu. apply
                    // returns its non-null receiver, so the run block executes only when no menu
                    // is open at all.
                    adapter.openedMenu?.apply {
                        smoothClose()
                    } ?: run {
                        // The old key is captured before selectedId is overwritten, so its row can
                        // still be found and redrawn as unselected.
                        val localSelectId = adapter.selectedId
                        adapter.selectedId = if (adapter.useLocalId) item.localId else item.id.toString()
                        // Identity is localId when useLocalId is set and the stringified id
                        // otherwise, the same comparison onBindViewHolder uses for isSelected.
                        val previousIndex = adapter.currentList.indexOfFirst {
                            if (adapter.useLocalId) {
                                it.localId == localSelectId
                            } else {
                                it.id.toString() == localSelectId
                            }
                        }
                        val currentIndex = holder.bindingAdapterPosition
                        // If the old key is no longer in the list, only the tapped row is rebound.
                        // Example: the selection is at index 2 and the tap is at position 4, so
                        // rows 2 and 4 rebind and only row 4 shows as selected.
                        if (previousIndex != -1) {
                            adapter.notifyItemChanged(previousIndex)
                        }
                        adapter.notifyItemChanged(currentIndex)
                        BeautyLog.logDebug(
                            adapter.logTag(),
                            "onClick previousIndex:$previousIndex, currentIndex:$currentIndex"
                        )
                        val fragment = adapter.owner.effectHistory
                        // The highlight is redrawn synchronously above, without waiting for this
                        // launched apply to finish.
                        FragmentScopeHelper.fragmentScope(fragment).launch {
                            fragment.applyHistoryItem(item)
                        }
                    }
                }
            }
            else -> {
                // The edit path closes the menu first; the rename itself happens only in the
                // dialog callback, with the entered text.
                holder.swipeLayout.smoothClose()
                val fragment = adapter.owner.effectHistory
                val context = fragment.context
                // Without an attached context the dialog strings cannot be resolved, so the dialog
                // is skipped and only an error is logged.
                if (context != null) {
                    val config = CommonEditDialogConfig(
                        context.getString(2131886840),
                        context.getString(2131886838),
                        context.getString(2131886837),
                        context.getString(2131886129),
                        item.name
                    )
                    CommonDialogService.showConfirmEditDialog(
                        fragment.childFragmentManager,
                        fragment.viewLifecycleOwner,
                        config
                    ) { result ->
                        result.getString(EditDialogFragment.RESULT_KEY_NAME)?.let { newName ->
                            fragment.renameHistoryItem(item, newName)
                        }
                    }
                } else {
                    BeautyLog.logError(fragment.logTag(), "showEditDialog error null context")
                }
            }
        }
    }

}
