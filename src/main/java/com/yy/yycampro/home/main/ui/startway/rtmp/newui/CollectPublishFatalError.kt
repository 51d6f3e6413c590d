/*
 * Forwards every publish fatal error from the view model to a FatalErrorCollector.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

/**
 * 监听直推致命错误.
 *
 * 只在 isCloudUpstream + 云推模式 + pendingLaunch 的会话 id 与 cloudSessionId 一致时触发 stopCloudPush.
 */
internal suspend fun NewRtmpLiveFragment.collectPublishFatalError() {
    rtmpViewModel.events.collect(FatalErrorCollector(this))
}
