/*
 * Fetches the streaming membership from the multi-push service and writes two flags onto the
 * selection view model. It then refreshes the bottom bar, after the writes, so the bar reads the
 * new values.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.platformauth.IMultiPushStreamService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter.ServiceLookup

/**
 * Queries [IMultiPushStreamService.queryStreamingMember] and stores the
 * result on the selection view model:
 *
 * - **cloudAllowed** (`data.streamingMember`), `false` when there is no result.
 * - **hasLimit** (`data.canUpgrade`), `false` when there is no result.
 */
internal class StreamingMemberQuery(private val fragment: NewRtmpLiveFragment) {
    suspend fun run() {
        val service = ServiceLookup.getService(IMultiPushStreamService::class.java)
        // A missing service yields a null member, which is handled below the same way as an empty
        // result.
        val member = service?.queryStreamingMember()
        KLog.i(fragment.logTag, "streamingMember=$member")
        val vm = fragment.selectionViewModel
        vm.cloudAllowed = member?.streamingMember ?: false
        // With no result, canUpgrade compares as null, so hasLimit becomes false.
        vm.hasLimit = member?.canUpgrade == true
        fragment.refreshBottomBar()
    }
}
