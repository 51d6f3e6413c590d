/*
 * Reacts to cloud push session updates only in CLOUD launch mode and only for the selected
 * session. A terminal status stops the cloud push, and any other status refreshes the list.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听云推流会话状态：当前会话进入终态时停止推流，否则刷新列表
 */
internal class SessionCollector(
    private val fragment: NewRtmpLiveFragment
) : FlowCollector<MultiPushSessionInfo?> {
    override suspend fun emit(session: MultiPushSessionInfo?) {
        if (fragment.selectionViewModel.launchMode != NewRtmpLaunchMode.CLOUD) return
        val cloudSelection = fragment.selectionViewModel.cloudSelection ?: return
        // 只处理当前选中的会话
        if (session?.sessionId != cloudSelection.session?.sessionId) return
        if (session != null && session.sessionStatus.isTerminal()) {
            fragment.stopCloudPush()
        } else if (session != null) {
            // 非终态：仅触发 UI 刷新
            fragment.refreshItems()
        }
    }
}
