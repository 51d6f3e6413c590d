/*
 * The official material page diffs its list against the adapter's current items; adapter.items is
 * the old list, so the diff must be computed before items is replaced.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class MaterialDiffCallback(
    private val adapter: MaterialListAdapter,
    private val newList: List<OfficialMaterialUiItem>
) : DiffUtil.Callback() {

    override fun getOldListSize() = adapter.items.size

    override fun getNewListSize() = newList.size

    // Identity is by uniqueKey(). Equal keys with different contents count as a change, not a move.
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        adapter.items[oldItemPosition].uniqueKey() == newList[newItemPosition].uniqueKey()

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        adapter.items[oldItemPosition] == newList[newItemPosition]
}
