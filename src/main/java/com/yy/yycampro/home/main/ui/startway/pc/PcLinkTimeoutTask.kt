/*
 * Timer task that sends auto parameters to the PC on each run. Nothing happens unless startingPc
 * is true and pcLincParam is set. Without a participation, it sends directly only if the manager
 * also has no current participation. With one, it sends them through runWithCleanup, but
 * only when the manager's params are the same object the participation holds.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager.Participation
import java.util.TimerTask

/**
 * 自动参数开关打开且参数仍有效时，向 PC 下发参数。
 */
internal class PcLinkTimeoutTask(
    private val liveManager: PcLiveManager,
    private val linkState: Participation?
) : TimerTask() {

    override fun run() {
        val p = liveManager
        // Read once, so the whole run uses a single snapshot of the field.
        val params = p.pcLincParam
        if (p.startingPc && params != null) {
            val ls = linkState
            if (ls == null) {
                // 没有 Participation 时直接向 PC 下发参数
                if (p.getCurrentParticipation() == null) {
                    // If a participation exists while this task holds none, nothing is sent on
                    // this run.
                    p.ultronController.sendAutoParamToPc(params.linkId, params.cid)
                }
                return
            }
            // 参数须与 Participation 持有的一致
            if (params !== ls.params) return
            // Reached only when params is the exact instance held by the participation; equal but
            // newer parameters are skipped.
            p.runWithCleanup(ls) { p.ultronController.sendAutoParamToPc(params.linkId, params.cid) }
            return
        }
    }

    companion object {
        const val INITIAL_DELAY = 0
    }
}
