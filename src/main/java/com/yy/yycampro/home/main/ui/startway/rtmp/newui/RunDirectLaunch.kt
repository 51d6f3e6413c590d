/*
 * Starts direct RTMP pushes to several targets, but only while the exit-watcher token and the
 * screen-capture run captured at the start stay current. The launch is confirmed only when the
 * filter accepts at least one target. Any run left unconfirmed releases its token.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.os.SystemClock
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode
import tv.athena.klog.api.KLog
import unnamed.AxisCenter

internal suspend fun NewRtmpLiveFragment.runDirectLaunch(
    targets: List<RtmpItemData>,
    token: ExitWatcher.RunHandle,
    run: ScreenCaptureRun?
) {
    var launchConfirmed = false
    try {
        val startedAt = SystemClock.elapsedRealtime()
        // Passed to the filter to re-check on demand. It fails once the token is replaced, the
        // capture run changes or is not ready, or RTMP can no longer start. A null run matches
        // only a null current run.
        val canContinue = canContinue@{
            val currentRun = AxisCenter.ServiceLookup
                .getService(IScreenRecordService::class.java)
                ?.currentScreenCaptureRun()
            selectionViewModel.exitWatcher.current === token &&
                currentRun?.id == run?.id &&
                (currentRun == null || currentRun.ready) &&
                rtmpViewModel.checkCanStartRtmp()
        }
        val successCount = RtmpTargetFilter.filterAndCountSuspend(
            targets,
            canContinue,
            alreadyLiveStartedCallback(startedAt),
            directTargetRejectedCallback(startedAt)
        )
        if (successCount == 0) {
            KLog.w(logTag, "direct launch aborted: no target accepted or launch expired")
            return
        }
        launchConfirmed = selectionViewModel.confirmLaunch(NewRtmpLaunchMode.DIRECT, token)
        if (launchConfirmed) {
            refreshLivePanel()
            refreshItems()
        }
    } finally {
        // Releases the token on every unconfirmed exit: zero accepted targets, a rejected confirm,
        // or an exception.
        if (!launchConfirmed) {
            selectionViewModel.releaseRun(token)
        }
        refreshBottomBar()
    }
}
