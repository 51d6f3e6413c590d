/*
 * Applies each tile list to the fragment. It stores the list and gives the adapter only
 * custom-section tiles plus a trailing add tile. It then refreshes the bottom bar and live panel,
 * and pushes fresh data into an open platform picker.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpSection
import kotlinx.coroutines.flow.FlowCollector
import unnamed.NewRtmpTileUiState

/**
 * 收集 Tile 列表：刷新自定义列表、底栏等 UI，并同步正在显示的 picker 对话框.
 */
internal class FragmentListCollector(private val owner: NewRtmpLiveFragment) : FlowCollector<List<NewRtmpTileUiState>> {
    override suspend fun emit(value: List<NewRtmpTileUiState>) {
        with(owner) {
            items = value
            val addItem: Any = AddTileEvent(getString(R.string.multi_push_rtmp_add))
            val front: List<Any> = value.filter { it.section == NewRtmpSection.CUSTOM }.map { TileUpdateEvent(it) }
            // The add tile always goes last, so the adapter gets at least one row even when the
            // list is empty.
            itemAdapter.submitList(front + addItem)
            refreshBottomBar()
            refreshLivePanel()
            if (selectionViewModel.confirmed.value) refreshItems()
            // 实时刷新正显示的 picker Dialog
            val picker = childFragmentManager.findFragmentByTag("NewRtmpAccountPicker") as? NewRtmpPlatformPickerDialog
            // Both the dialog's platforms and its adapter rows are replaced, and a full notify
            // redraws every row.
            if (picker != null && picker.isAdded) {
                val fresh = buildPickerItems()
                picker.platforms = fresh
                picker.adapter?.let { ad ->
                    ad.items = fresh
                    ad.notifyDataSetChanged()
                }
            }
        }
    }
}
