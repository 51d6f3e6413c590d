/*
 * Going to the background launches the view model's delayed stop-and-release work and keeps its
 * job in scopeJob, and returning to the foreground cancels that job while it is still active.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import com.yy.yycampro.baselib.api.home.IStartWayService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.AxisCenter

/**
 * 监听应用前后台切换：进入后台时启动延迟停止并释放的任务，回到前台时取消该任务。
 */
class AppForegroundListener(val viewModel: RtmpLiveViewModel) : ActivityTracker.StepListener {
    override fun onAppEnterBackground() {
        // This calls the onAppEnterBackground overload that takes the view model, not this
        // override.
        viewModel.scopeJob = viewModel.scope.launch {
            onAppEnterBackground(viewModel)
        }
    }

    /**
     * A camera live cannot go on in the background (the camera is taken away), so after a grace
     * period every push is stopped and released; a screen recording live goes on.
     */
    private suspend fun onAppEnterBackground(viewModel: RtmpLiveViewModel) {
        if (AxisCenter.ServiceLookup.getService(IStartWayService::class.java)?.currentStartLiveType?.value == 1) return
        delay(BACKGROUND_STOP_DELAY_MS)
        KLog.i(viewModel.tag, "observeAppInForeground delayStopAllAndRelease")
        viewModel.rtmpManager().stopAllAndRelease("app in background")
    }

    override fun onAppEnterForeground() {
        viewModel.scopeJob?.let {
            if (it.isActive) {
                it.cancel()
                KLog.i(
                    viewModel.tag,
                    "observeAppInForeground delayStopAllAndReleaseJob cancel"
                )
            }
        }
    }
}

private const val BACKGROUND_STOP_DELAY_MS = 60_000L
