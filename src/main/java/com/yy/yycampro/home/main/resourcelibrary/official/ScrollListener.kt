/*
 * Loads the next page of official materials once the grid is scrolled down to within three items
 * of its end, unless no page is left or a load is already running.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollListener(private val fragment: OfficialMaterialFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (layoutManager.findLastVisibleItemPosition() < layoutManager.itemCount - 3) return
        val viewModel = fragment.viewModel
        if (viewModel.hasMoreFlow.value && !viewModel.loadingFlow.value) {
            viewModel.loadMaterials(viewModel.categoryId, viewModel.pageNum + 1)
        }
    }
}
