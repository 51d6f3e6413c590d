/*
 * Handles taps on rows of a resource list adapter and uses the adapter's items, selectedIds,
 * checkedPositions and callbacks as shared state. Mode 0 only passes the tapped item to
 * extraListener. Every other mode either toggles a checked position in edit mode, or runs a VIP
 * check and per-type selection limits before asking itemClickListener whether the item may be
 * selected. Outside edit mode, row 0 of the adapter is not an item, so every position is shifted
 * down by one before indexing items.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.vip.IVipService
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.utils.ext.showToastRes
import tv.athena.klog.api.KLog
import com.yy.yycampro.baselib.R

/**
 * Holds one view holder, so the row position is read on each click rather than fixed at bind time.
 */
class ResourceItemClickListener(
    val holder: RecyclerView.ViewHolder,
    val adapter: ResourceAdapter,
    val mode: Int
): View.OnClickListener {

    override fun onClick(view: View) {
        when(mode) {
            0 -> {
                val itemPosition = holder.bindingAdapterPosition
                // NO_POSITION means the row is being removed or rebound, so the tap is ignored.
                if (itemPosition == RecyclerView.NO_POSITION) return

                // Outside edit mode row 3 maps to items[2], and row 0 maps to -1, which getOrNull
                // turns into no call.
                val adjustedItemPos = if (adapter.isEditing) itemPosition else itemPosition - 1
                adapter.items.getOrNull(adjustedItemPos)?.let {
                    adapter.extraListener(it)
                }
            }
            else -> {
                val type = adapter.resourceType
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return

                val isEdit = adapter.isEditing
                val itemClickListener = adapter.itemClickListener
                val checkedPositions = adapter.selectedPositions
                val reportItems = adapter.items
                val selectIds = adapter.selectedIds

                val adjustedPosition = if (isEdit) position else position - 1

                // Rejects row 0 outside edit mode and any row past the end of items, so the
                // reportItems lookup below cannot go out of bounds.
                if (adjustedPosition < 0 || adjustedPosition >= reportItems.size) return

                if (isEdit) {
                    // 编辑模式：点击整个条目切换选中状态
                    if (checkedPositions.contains(adjustedPosition)) {
                        // checkedPositions holds item indexes, not ids, so it only stays valid
                        // while items keep their order.
                        checkedPositions.remove(adjustedPosition)
                        holder.itemView.isSelected = false
                        KLog.i(TAG, "isEditing remove checkmark: $position")
                    } else {
                        checkedPositions.add(adjustedPosition)
                        holder.itemView.isSelected = true
                        KLog.i(TAG, "isEditing checkmark: $position")
                    }
                    // 更新后可以通知外部选中的数量，但不触发删除
                    adapter.itemSelectListener(checkedPositions.size)
                    // Returns before notifyDataSetChanged, so only this row's selected state
                    // changes in edit mode.
                    return
                }

                // 非编辑模式的正常点击处理
                val hasSelectSize = selectIds.size
                KLog.i(TAG, "itemView onClick position = $adjustedPosition type=$type, hasSelectSize=$hasSelectSize")
                val currentItem = reportItems[adjustedPosition]
                val selectItemId = currentItem.id

                if (!selectIds.contains(selectItemId)) {
                    // VIP 校验
                    val vipNeeded = if (type == ResourceType.WidgetType) {
                        true
                    } else {
                        // The first pick of a non-widget resource needs no VIP. Once one item is
                        // in use, for example a current-use list of size 1, the next pick needs
                        // VIP. If the resource service is missing, hasSelectSize is used instead.
                        val service = ServiceManager.getService(IResourceLibraryService::class.java)
                        (service?.getCurrentUseItemList()?.size ?: hasSelectSize) >= 1
                    }
                    if (vipNeeded) {
                        val vipService = ServiceManager.getService(IVipService::class.java)
                        // A missing VIP service gives null, which counts as not VIP.
                        if (vipService?.isVip() != true) {
                            val isPadDevice = ActivityTracker.deviceSupport?.isSupported() == true
                            vipService?.showVipGuideDialog(
                                if (type == ResourceType.WidgetType) 11 else 10, isPadDevice
                            )
                            // The VIP state is queried again after the guide dialog is shown, and
                            // the tap selects nothing.
                            vipService?.queryVip()
                            KLog.i(TAG, "vip dialog when select resource id : $selectItemId")
                            return
                        }
                    }

                    // Text allows at most 3 selections, so with 3 ids already selected the fourth
                    // tap only shows a toast.
                    if (type == ResourceType.TextType && hasSelectSize >= 3) {
                        showToastRes(R.string.public_resource_text_limit_3)
                        KLog.i(TAG, "limit tip when select text id : $selectItemId")
                        return
                    }
                    // Images allow at most 5 selections, checked against the same total count.
                    if (type == ResourceType.ImageType && hasSelectSize >= 5) {
                        showToastRes(R.string.public_resource_image_limit_5)
                        KLog.i(TAG, "limit tip when select image id : $selectItemId")
                        return
                    }
                    // GIF 图限制：已选 2 张及以上时不可再选
                    if (type == ResourceType.ImageType) {
                        val imageItem = currentItem as? ResourceItem.ImageItem
                        val isGif = imageItem?.isGif == true
                        if (isGif) {
                            // Only GIFs present in the current items list and already selected are
                            // counted, so two selected GIFs block a third.
                            val selectedGifCount = reportItems.count { it is ResourceItem.ImageItem && it.isGif && selectIds.contains(it.id) }
                            if (selectedGifCount >= 2) {
                                showToastRes(R.string.resource_select_gif_limit_tip)
                                KLog.i(TAG, "limit tip when select gif id : $selectItemId")
                                return
                            }
                        }
                    }
                    if (type == ResourceType.VideoType && hasSelectSize >= 2) {
                        // The {number} placeholder is filled with 2. If there is no app context,
                        // no toast is shown, but the selection is still refused.
                        ActivityTracker.appContext?.getString(R.string.public_resource_video_limit_2)?.replace("{number}", "2")?.let {
                            showToast(it, false)
                        }
                        KLog.i(TAG, "limit tip when select video id : $selectItemId")
                        return
                    }
                    // 聊天贴纸限制：最多选一个（聊天类挂件）
                    if (type == ResourceType.WidgetType) {
                        val isChat = (currentItem as? ResourceItem.WidgetItem)?.type == "CHAT"
                        if (isChat) {
                            // A chat widget cannot be picked when any chat widget in the list is
                            // already selected.
                            val hasChatSelected = reportItems.any { it is ResourceItem.WidgetItem && it.type == "CHAT" && selectIds.contains(it.id) }
                            if (hasChatSelected) {
                                showToastRes(R.string.resource_select_chat_limit_tip)
                                KLog.i(TAG, "limit tip when select chat id : $selectItemId")
                                return
                            }
                        }
                    }
                    // The listener's boolean decides the selection. On true the id is added once
                    // and the row is marked. On false the listener is called again with false, and
                    // nothing is stored.
                    if (itemClickListener(selectItemId, true, currentItem)) {
                        if (!selectIds.contains(selectItemId)) {
                            selectIds.add(selectItemId)
                        }
                        holder.itemView.isSelected = true
                    } else {
                        itemClickListener(selectItemId, false, currentItem)
                    }
                } else {
                    // The tapped item is already selected, so the tap deselects it: the listener
                    // is told first, then the id is removed.
                    itemClickListener(selectItemId, false, currentItem)
                    selectIds.remove(selectItemId)
                    holder.itemView.isSelected = false
                }
                // Refreshes every row, because limits and selection state can affect rows other
                // than this one.
                adapter.notifyDataSetChanged()
            }
        }
    }

    private companion object {
        const val TAG = "ResourceAdapter"
    }
}
