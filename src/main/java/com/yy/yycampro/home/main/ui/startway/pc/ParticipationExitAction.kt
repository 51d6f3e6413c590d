/*
 * Runs once a recording participation's exit has completed: the lease is released, the owner
 * slot is given back, and pcLincParam is cleared only if it is still the one this participation
 * brought, so a newer link's parameters survive.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import tv.athena.klog.api.KLog

class ParticipationExitAction(
    private val liveManager: PcLiveManager,
    private val participation: PcLiveManager.Participation,
    private val reason: Int
) : () -> Unit {
    override fun invoke() {
        KLog.i("PcLiveManager", "participation exited, reason=$reason")
        participation.participation.release()
        if (liveManager.ownerHolder.release(participation) && liveManager.pcLincParam === participation.params) {
            liveManager.pcLincParam = null
        }
    }
}
