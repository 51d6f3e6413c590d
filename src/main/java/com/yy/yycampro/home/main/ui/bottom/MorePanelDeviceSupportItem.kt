/*
 * The more panel's device-support tile in a given supported state, and the comparator that finds
 * that tile in the panel by its icon.
 */
package com.yy.yycampro.home.main.ui.bottom

import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.startway.ALlLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import unnamed.AppContextHolder

fun MorePanelDeviceSupportItem(supported: Boolean): MoreSettingItem {
    val liveState = StartModeRepo.getInstance().allLiveState.value
    return MoreSettingItem(
        R.drawable.home_ic_record_new,
        AppContextHolder.getAppContext().getString(R.string.home_more_panel_device_support),
        supported,
        liveState != ALlLiveState.Connecting && liveState != ALlLiveState.Connected,
        onClick = {}
    )
}

class MorePanelDeviceSupportItemComparator : Comparator<MoreSettingItem> {
    override fun compare(a: MoreSettingItem, b: MoreSettingItem): Int = a.iconRes.compareTo(b.iconRes)
}
