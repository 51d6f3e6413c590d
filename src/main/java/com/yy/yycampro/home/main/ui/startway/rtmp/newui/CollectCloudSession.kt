/*
 * Collects the cloud push session StateFlow and hands each value to a SessionCollector bound to
 * this fragment; the call never returns normally.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushSessionInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * 观察云推会话信息.
 */
internal suspend fun NewRtmpLiveFragment.collectCloudSession(
    flow: StateFlow<MultiPushSessionInfo>
) {
    flow.collect(SessionCollector(this))
}
