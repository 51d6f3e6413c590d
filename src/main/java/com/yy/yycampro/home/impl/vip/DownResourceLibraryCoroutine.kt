/*
 * Removes the given resource items from the workspace preview. It takes the tracked current
 * activity and proceeds only if that is a HomeActivity exposing a WorkspaceView. It then calls
 * deleteWidget once per item, in list order.
 */
package com.yy.yycampro.home.impl.vip

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker

/**
 * downResourceLibrary — 从预览界面移除指定的组件。
 */
internal class DownResourceLibraryCoroutine(
    private val resourceItemsToRemove: List<ResourceItem>
) {
    suspend operator fun invoke() {
        // 找到当前预览界面的 WorkspaceView 并移除组件
        val currentActivity = ActivityTracker.currentActivity as? HomeActivity
        val workspaceView: WorkspaceView? = (currentActivity)?.getWorkspaceView()
        // If the activity is not a HomeActivity or has no workspace view, nothing is removed and
        // there is no retry.
        if (workspaceView == null) {
            KLog.i("VipServiceImpl", "downResourceLibrary: workspaceView null, skip preview remove")
            return
        }
        resourceItemsToRemove.forEach { workspaceView.deleteWidget(it) }
    }
}
