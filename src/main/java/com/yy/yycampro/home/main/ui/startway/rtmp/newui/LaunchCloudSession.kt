/*
 * Starts a cloud push by passing the launch info, which may be null, straight to
 * NewRtmpCloudLauncher.launch.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

/**
 * 用原始启动信息调 [NewRtmpCloudLauncher.launch] 发起云推.
 */
internal suspend fun NewRtmpLiveFragment.launchCloudSession(original: LiveMultiStreamLaunchInfo?) {
    NewRtmpCloudLauncher.launch(original)
}
