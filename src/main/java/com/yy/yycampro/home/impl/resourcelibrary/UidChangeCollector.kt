/*
 * Reacts to a stream of user IDs. A uid of 0 resets the owning ResourceLibraryServiceImpl's
 * recovery state and strips CHAT and OVERLAY web widgets from the current HomeActivity's
 * workspace. Any other uid asks IRemoteWidgetService to query added widgets and then triggers the
 * impl's recovery.
 */
package com.yy.yycampro.home.impl.resourcelibrary

import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.ServiceLocator

internal class UidChangeCollector(private val impl: ResourceLibraryServiceImpl) : FlowCollector<Long> {
    override suspend fun emit(uid: Long) {
        if (uid == 0L) {
            KLog.i("ResourceLibraryServiceImpl", "UID Changed to 0, 清理远程组件")
            // 1. 重置恢复状态
            impl.recoveryDataState = 0

            // 2. 清理 WorkspaceView 中的远程组件
            val activity = ActivityTracker.current as? HomeActivity
            // When the foreground activity is not a HomeActivity or has no workspace, only the
            // state reset above takes effect.
            val workspaceView = activity?.getWorkspaceView()
            if (workspaceView != null) {
                // 找出所有 type="CHAT" 或 type="OVERLAY" 的 WebWidgetView
                val remoteWidgets =
                    (0 until workspaceView.childCount)
                        .map { workspaceView.getChildAt(it) }
                        .filterIsInstance<WebWidgetView>()
                        .filter { view ->
                            val widgetItem = view.resourceItem as? ResourceItem.WidgetItem
                            // Views whose resourceItem is not a WidgetItem yield null here, so
                            // they stay in the workspace.
                            widgetItem?.type == "CHAT" || widgetItem?.type == "OVERLAY"
                        }

                // 逐个清理并移除
                for (widgetView in remoteWidgets) {
                    // The matching views are gathered into a list before any removal, so detaching
                    // children cannot shift indexes mid-scan. Each widget is cleaned up before it
                    // is removed.
                    widgetView.cleanup()
                    // 从 WorkspaceView 中移除
                    workspaceView.removeView(widgetView)
                }
            }
        } else {
            KLog.i("ResourceLibraryServiceImpl", "UID Changed to $uid, 开始恢复组件")
            // UID 非 0，恢复远程组件
            val remoteWidgetService = ServiceLocator.lookup.getService(IRemoteWidgetService::class.java)
            // If the service is missing, the query is skipped but recoveryData still runs.
            remoteWidgetService?.queryAddedWidget()
            impl.recoveryData()
        }
    }
}
