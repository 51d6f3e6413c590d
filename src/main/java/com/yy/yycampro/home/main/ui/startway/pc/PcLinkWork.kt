/*
 * Background work started by the virtual-camera listener. A restart requested by the PC waits
 * until the stopped recording owner has been handed back (the recording path refuses to start
 * over an old owner), then starts a link of the old type with the old items. An abnormal status
 * writes its snapshot to the log; the connection result itself is reported from the state change.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import kotlinx.coroutines.delay
import tv.athena.klog.api.KLog
import unnamed.PcLinkParam

internal suspend fun restartPcLinkWork(
    captureRun: ScreenCaptureRun?,
    manager: PcLiveManager,
    connectType: Int,
    items: ArrayList<String>
) {
    // 录屏开播时等旧 owner 真正退出，最多约 5 秒
    var tries = 0
    while (manager.getCurrentParticipation() != null && tries < 50) {
        delay(100L)
        tries++
    }
    if (captureRun != null && !captureRun.ready) {
        KLog.w("PcLiveManager", "restartPcLink: 录屏已停止，不再重启")
        return
    }
    KLog.i("PcLiveManager", "restartPcLink: type=$connectType, items=$items")
    manager.startPcLinkAfterCheckLandscape(connectType, items, null)
}

internal fun reportCameraStatusWork(param: PcLinkParam, curCid: String?, manager: PcLiveManager) {
    KLog.w(
        "PcLiveManager",
        "onVirtualCameraStatus: 异常断开 cid=${param.cid}, curCid=$curCid, type=${param.connectType}, state=${manager.liveState.value}"
    )
}
