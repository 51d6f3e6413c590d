/*
 * Compares the adapter's current items, as the old list, with a new list for DiffUtil. Rows are
 * the same item when their uniqueKey values match, and the same content when the items are equal.
 * It must run while adapter.items still holds the old list.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import androidx.recyclerview.widget.DiffUtil
import unnamed.OfficialMaterialUiItem

class SubmitListDiffCallback(
    private val adapter: OfficialMaterialAdapter,
    private val newList: List<OfficialMaterialUiItem>
) : DiffUtil.Callback() {

    override fun getOldListSize() = adapter.items.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return adapter.items[oldItemPosition].uniqueKey() == newList[newItemPosition].uniqueKey()
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Relies on OfficialMaterialUiItem's equals; a change here makes DiffUtil rebind the row.
        return adapter.items[oldItemPosition] == newList[newItemPosition]
    }
}
