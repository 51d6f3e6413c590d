/*
 * Stops cloud push only for a cloud-upstream fatal error while in CLOUD launch mode, and only when
 * its session id matches the pending launch.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode
import kotlinx.coroutines.flow.FlowCollector
import unnamed.PublishFatalError

internal class FatalErrorCollector(private val owner: NewRtmpLiveFragment) : FlowCollector<PublishFatalError> {
    override suspend fun emit(value: PublishFatalError) {
        with(owner) {
            if (!value.isCloudUpstream) return
            if (selectionViewModel.launchMode != NewRtmpLaunchMode.CLOUD) return
            // With no pending launch or created session there is nothing to match, so the error is
            // dropped.
            val expectedSessionId = selectionViewModel.cloudSession?.sessionId ?: return
            if (value.cloudSessionId == expectedSessionId) {
                stopCloudPush()
            }
        }
    }
}
