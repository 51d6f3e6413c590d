/*
 * Featured materials of the page type: while the page list is still empty they are shown in its
 * place, so the dialog has something to offer before the first page arrives.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.coroutines.flow.FlowCollector
import unnamed.OfficialMaterialUiItem

class FeaturedItemsCollector(private val fragment: OfficialMaterialFragment) : FlowCollector<List<OfficialMaterialUiItem>> {
    override suspend fun emit(value: List<OfficialMaterialUiItem>) {
        val adapter = fragment.adapter ?: return
        if (value.isEmpty() || adapter.items.isNotEmpty()) return
        adapter.items.addAll(value)
        adapter.notifyDataSetChanged()
    }
}
