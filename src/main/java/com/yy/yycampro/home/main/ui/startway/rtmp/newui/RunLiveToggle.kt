/*
 * Starts an RTMP push for one clicked item. It goes on only while that item's pending request, the
 * exit-watcher token and the token's capture run are all still current.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import unnamed.AxisCenter

internal suspend fun NewRtmpLiveFragment.runLiveToggle(
    item: RtmpItemData,
    request: Any?,
    token: ExitWatcher.RunHandle,
    clickedAt: Long
) {
    try {
        val canContinue = canContinue@{
            val currentRun = AxisCenter.ServiceLookup
                .getService(IScreenRecordService::class.java)
                ?.currentScreenCaptureRun()
            // These are identity checks. A newer click that stores another request for this item,
            // or a new run handle, makes this attempt stop.
            savedVolumes[item.id] === request &&
                selectionViewModel.exitWatcher.current === token &&
                currentRun?.id == token.runId &&
                (currentRun == null || currentRun.ready) &&
                rtmpViewModel.checkCanStartRtmp()
        }
        RtmpTargetFilter.filterAndCountSuspend(
            targets = listOf(item),
            canContinue = canContinue,
            successCallback(clickedAt),
            { target -> rtmpViewModel.startRtmpPush(target, clickedAt) }
        )
    } finally {
        // The entry is removed only if it still holds this request, so a newer click's entry
        // survives. Items refresh only while the fragment is attached and has a view.
        if (savedVolumes[item.id] === request) {
            savedVolumes.remove(item.id)
        }
        if (isAdded && view != null) {
            refreshItems()
        }
    }
}
