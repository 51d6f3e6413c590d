/*
 * Going to the background launches the view model's delayed stop-and-release work and keeps its
 * job in scopeJob, and returning to the foreground cancels that job while it is still active.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.ActivityTracker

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
