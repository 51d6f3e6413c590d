/*
 * Filters RTMP items down to the tiles that should appear and adds every visible id to the
 * selection. It then maps each item to a NewRtmpTileUiState with its section, status, subtitle,
 * delete flag and pushing flag. The selected flag on each tile comes from the passed selectedIds,
 * not from the view model after the update.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpSection
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpStatusStyle
import com.yy.yycampro.home.R
import unnamed.CommonHelpers
import unnamed.NewRtmpTileUiState

/**
 * 把 items + selectedIds 映射成 Tile UI 状态列表.
 */
internal fun NewRtmpLiveFragment.buildTileStates(
    items: List<RtmpItemData>,
    selectedIds: Set<String>
): List<NewRtmpTileUiState> {
    // Add tiles are never shown. Remote items show when they need no auth or are already bound.
    // Preset local items show only when configured, and all other local items always show. For
    // example, a remote item with needAuth true and bind false is hidden.
    val visibleItems = items.filter { item ->
        when (item.type) {
            // 列表里不渲染 Add tile
            RtmpItemType.Add -> false
            // 扫码推流 tile：仅当 streamUrl + streamKey 均非空才展示
            RtmpItemType.SCAN -> item.streamUrl.isNotBlank() && item.streamKey.isNotBlank()
            else -> if (item.isRemote) !item.needAuth || item.bind else if (item.preset) item.isConfigured else true
        }
    }
    // 首次（尚无选中项）自动选中所有 visibleItems
    val visibleIds = visibleItems.map { it.id }.toSet()
    if (visibleIds.isNotEmpty() && selectedIds.isEmpty()) {
        // Only a selection that is still empty is filled, so a later deselect stays deselected.
        selectionViewModel.updateSelectedIds(visibleIds)
    }
    return visibleItems.map { item ->
        val selected = selectedIds.contains(item.id)
        val isScan = item.type == RtmpItemType.SCAN
        // The section depends on isRemote alone, so a non-remote scan tile falls into CUSTOM.
        val section = if (item.isRemote) NewRtmpSection.ACCOUNTS else NewRtmpSection.CUSTOM
        val isPushing = item.pushState == RtmpPushState.PushIng
        val deletable = !isPushing && item.pushState != RtmpPushState.PushSuccess
        val showCogDot = item.settingModify && item.noSetting
        // Only bound account tiles that are not scan tiles get the connected label with CONNECTED
        // style; every other tile gets null and NONE.
        val statusText = if (!isScan && section == NewRtmpSection.ACCOUNTS && item.bind) {
            "已连接"
        } else null
        val statusStyle = if (statusText != null) NewRtmpStatusStyle.CONNECTED else NewRtmpStatusStyle.NONE
        // The first matching branch wins. A scan-ready item joins the ready text, a dash and the
        // device name. Other scan tiles get a fixed second line, account tiles show the nickname
        // or a placeholder when it is blank, and custom tiles get no subtitle.
        val subText = when {
            isScan && NewRtmpLiveFragment.isScanConfigured(item) -> CommonHelpers.concat3(
                getString(R.string.multi_push_scan_ready_content),
                "-",
                item.deviceName.orEmpty()
            )

            isScan -> getString(R.string.multi_push_scan_tile_second_line)
            section == NewRtmpSection.ACCOUNTS -> "ID: ${item.userNickName.ifBlank { "未绑定" }}"
            else -> null
        }
        NewRtmpTileUiState(
            item = item,
            selected = selected,
            section = section,
            statusText = statusText,
            statusStyle = statusStyle,
            subText = subText,
            editEnabled = deletable,
            showRedDot = showCogDot,
            isObs = isScan,
            loading = isPushing
        )
    }
}
