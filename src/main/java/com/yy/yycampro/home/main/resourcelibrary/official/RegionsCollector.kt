/*
 * Follows the languages the loaded materials come in: the region label shows only when there is
 * more than one to tell apart.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import unnamed.MaterialRegion

class RegionsCollector(private val fragment: OfficialMaterialFragment) : FlowCollector<List<MaterialRegion>> {
    override suspend fun emit(value: List<MaterialRegion>) {
        fragment.binding?.emptyText?.visibility = if (value.size > 1) View.VISIBLE else View.GONE
    }
}
