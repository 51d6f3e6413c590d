/*
 * Hands one play task's resource to the tracked home activity, doing nothing when no home activity
 * exists.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent

import com.yy.yycampro.home.main.HomeActivity
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker

/**
 * 在宿主页面上播放任务对应的资源；宿主页面不存在时跳过。
 */
internal suspend fun startUpResourceQueue(
    resourceKey: ResourceEventQueueManager.ResourceKey,
    task: ResourceEventQueueManager.PlayTask,
) {
    // Read at call time; a task whose activity is gone is dropped, not retried.
    val homeActivity = ActivityTracker.currentActivity as? HomeActivity
    if (homeActivity == null) {
        KLog.w(
            ResourceEventQueueManager.TAG,
            "startUpResourceQueue skipped: HomeActivity is null, key=$resourceKey, task=$task"
        )
        return
    }
    homeActivity.runOnStackAndDispatchPresenter(task.resource)
}
