/*
 * Starts the PC live link when invoked as a function. It clears the link's exit flag, then
 * launches startPcLinkWork on the main coroutine scope with the stored activity, link id, pending
 * items and optional parameter, and returns that Job so the caller can track or cancel it.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.yy.yycampro.home.main.HomeActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.FindListItemData

/**
 * 点击切换竖屏后开始 PC 开播
 */
internal class StartPcLinkTask(
    private val liveManager: PcLiveManager,
    private val homeActivity: HomeActivity,
    private val linkId: Int,
    private val pendingItems: ArrayList<*>,
    private val linkParam: FindListItemData?
) : () -> Job {
    override fun invoke(): Job {
        val p = liveManager
        KLog.i("PcLiveManager", "startPcLink: 点击切换竖屏，开始开播")
        // The flag is reset before the launch, so the work starts with exitFlag false.
        p.linkOptions.exitFlag = false
        return CoroutineScopes.mainScope.launch { startPcLinkWork(homeActivity, p, linkId, pendingItems, linkParam) }
    }
}
