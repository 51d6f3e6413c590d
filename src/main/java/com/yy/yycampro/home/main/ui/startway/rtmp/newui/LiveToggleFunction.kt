/*
 * Handles an RTMP item's on/off switch for NewRtmpLiveFragment. Turning it on needs a selected
 * device, no pending attempt for the item, room under the three-stream cap and a passing
 * canStartLive check; then startLiveToggle runs in the view lifecycle scope. Turning it off drops
 * the pending entry and launches stopLiveToggle.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import kotlinx.coroutines.launch
import com.yy.yycampro.baselib.R as sR

/** 推流开关切换：开→推流 / 关→关闭推流 */
internal class LiveToggleFunction(
    private val receiver: NewRtmpLiveFragment
) : Function2<RtmpItemData, Boolean, Unit> {

    override fun invoke(item: RtmpItemData, checked: Boolean): Unit = with(receiver) {
        if (checked) {
            // 开启推流
            val pushTarget = selectionViewModel.deviceState.selected ?: return
            // 拦截重复点击
            if (pendingTogglePushMap.containsKey(item.id)) return

            // 检查同时在线推流数上限（最多 3 路）
            val activeCount = rtmpViewModel.itemsFlow.value.filter {
                // Only real items in PushIng or PushSuccess count; the Add entry is excluded, and
                // the +1 counts the item being switched on.
                it.type != RtmpItemType.Add &&
                (it.pushState == RtmpPushState.PushIng || it.pushState == RtmpPushState.PushSuccess)
            }.size + 1 // 包含当前要开启的
            // Example: with two items already pushing, activeCount is 3 and the start goes ahead;
            // with three, it is 4, so the toast shows and the list is refreshed.
            if (activeCount > 3) {
                showToast(sR.string.rtmp_selection_max)
                refreshItems()
                return@with
            }

            if (!rtmpViewModel.canStartLive()) {
                refreshItems()
                return@with
            }

            val toggleTime = SystemClock.elapsedRealtime()
            val token = Any()
            // A new object for each attempt marks the item as pending until it is switched off;
            // startLiveToggle receives the same token and the start time.
            pendingTogglePushMap[item.id] = token

            viewLifecycleOwner.lifecycleScope.launch {
                startLiveToggle(item, receiver, token, pushTarget, toggleTime)
            }
        } else {
            // 关闭推流
            pendingTogglePushMap.remove(item.id)

            // The pending entry is removed before the stop is launched, so the next switch-on for
            // this item is not blocked as a repeat tap.
            viewLifecycleOwner.lifecycleScope.launch {
                stopLiveToggle(receiver, item)
            }
        }
    }
}
