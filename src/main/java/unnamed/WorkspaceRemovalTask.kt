/*
 * Task that removes a widget from the workspace; the constructor used sets the mode, and the two
 * are told apart only by argument order. Both modes remove the view, clean the widget up and clear
 * the selection if it pointed at this widget. Mode 0 also clears the widget's resource and reports
 * the deleted item, while mode 1 logs instead.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView
import tv.athena.klog.api.KLog

/** 从工作区移除组件：mode 0 由删除按钮触发，mode 1 由展示时间结束触发。 */
class WorkspaceRemovalTask : Function0<Unit> {
    @JvmField
    val mode: Int
    @JvmField
    val workspace: WorkspaceView
    @JvmField
    val widget: WidgetView

    constructor(workspace: WorkspaceView, widget: WidgetView) {
        mode = 1
        this.workspace = workspace
        this.widget = widget
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                // The resource item is read before clearResource so that it can still be reported
                // to onWidgetDeleted afterwards.
                val resourceItem: ResourceItem? = widget.resourceItem

                workspace.removeView(widget)
                widget.cleanup()
                widget.clearResource()

                if (workspace.currentSelectedView == widget) {
                    workspace.currentSelectedView = null
                    workspace.touchMode = 0
                }

                // No callback fires when the widget had no resource item or onWidgetDeleted is
                // null.
                resourceItem ?. let { workspace.onWidgetDeleted ?. invoke(it) }
            }
            else -> {
                KLog.i(workspace.logTag, "onShowTimeEnd: widgetId=${widget.widgetId}, remove and cleanup")
                workspace.removeView(widget)
                widget.cleanup()

                if (workspace.currentSelectedView == widget) {
                    workspace.currentSelectedView = null
                    workspace.touchMode = 0
                }
            }
        }
    }

    constructor(widget: WidgetView, workspace: WorkspaceView) {
        mode = 0
        this.widget = widget
        this.workspace = workspace
    }
}
