/*
 * Rebuilds tile states whenever items, selected ids or the confirmed flag change, and passes each
 * list to FragmentListCollector.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import kotlinx.coroutines.flow.combine

internal suspend fun NewRtmpLiveFragment.collectData() {
    combine(rtmpViewModel.items, selectionViewModel.selectedIds, selectionViewModel.confirmed) { items, selectedIds, _ ->
        buildTileStates(items, selectedIds)
    }.collect(FragmentListCollector(this))
}
