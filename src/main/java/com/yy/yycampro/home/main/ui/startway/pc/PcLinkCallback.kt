/*
 * Listens to virtual-camera events for one participation and ignores them once another
 * participation becomes current or an exit is requested. Data messages and ordinary statuses are
 * wrapped as tasks and run through runWithCleanup together with this participation. Status 3 is
 * handled before the currency check, so the completion future is completed even for a
 * participation that has already been replaced.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager.Participation
import unnamed.CameraListener

class PcLinkCallback(
    private val liveManager: PcLiveManager,
    private val linkState: Participation
) : CameraListener() {

    override fun onVirtualCameraMessage(cid: String?, traceId: Int, type: Int, data: ByteArray?, length: Int) {
        val p = liveManager
        val ls = linkState
        // Identity comparison: an event for an older participation is dropped even if its cid
        // matches.
        if (p.getCurrentParticipation() !== ls) return
        if (ls.participation.exitRequested) return
        p.runWithCleanup(ls) { p.linkStateListener.onVirtualCameraMessage(cid, traceId, type, data, length) }
    }

    override fun onVirtualCameraStatus(status: Int, cid: String?, msg: String?) {
        // The cid filter runs first for every status, including 3.
        if (cid != linkState.params.cid) return
        // status == 3：连接结束，完成 completion 并请求退出
        if (status == 3) {
            linkState.completion.future.complete(Unit)
            val future = linkState.participation.requestExit()
            // The exit action is chained on the exit future, so it runs only after the requested
            // exit completes.
            future.whenComplete { _, _ -> ParticipationExitAction(liveManager, linkState, 1)() }
            return
        }
        val p = liveManager
        val ls = linkState
        if (p.getCurrentParticipation() !== ls) return
        if (ls.participation.exitRequested) return
        // Any negative status marks ConnectError and requests exit without waiting on the returned
        // future, unlike status 3.
        if (status < 0) {
            p.updatePcLiveState(PCLiveState.ConnectError)
            ls.participation.requestExit()
            return
        }
        p.runWithCleanup(ls) { p.linkStateListener.onVirtualCameraStatus(status, cid, msg) }
    }
}
