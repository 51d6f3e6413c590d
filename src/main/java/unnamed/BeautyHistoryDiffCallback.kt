/*
 * Tells DiffUtil when two beauty history items are the same entry and when their displayed data
 * match. Which fields are compared depends on the fragment's type.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryOptFragment

/**
 * BeautyHistoryDiffCallback
 *
 * Diff 对比器
 */
internal class BeautyHistoryDiffCallback(val owner: BeautyHistoryOptFragment) :
    DiffUtil.ItemCallback<BeautyHistoryItem>() {

    // type 为 1 时按 id / 截图 URL 对比，否则按本地 id / 本地截图对比
    override fun areItemsTheSame(oldItem: BeautyHistoryItem, newItem: BeautyHistoryItem): Boolean {
        // owner.type is read on every call, so both methods must see the same type during one
        // diff.
        return if (owner.type == 1) oldItem.id == newItem.id else {
            oldItem.localId == newItem.localId
        }
    }

    override fun areContentsTheSame(oldItem: BeautyHistoryItem, newItem: BeautyHistoryItem): Boolean {
        val same = if (owner.type == 1) {
            oldItem.screenshotPicUrl == newItem.screenshotPicUrl
        } else {
            oldItem.screenshotPic == newItem.screenshotPic
        }
        // Two null resourceState values compare equal. Any change in name, time, screenshot or
        // state makes DiffUtil report the item as changed.
        return oldItem.name == newItem.name && same && oldItem.time == newItem.time && oldItem.resourceState?.state == newItem.resourceState?.state
    }
}
