/*
 * Handles clicks for two hosts, chosen by kind. A float-window click is accepted only when clicks
 * are enabled, no action is pending, the Thunder API exists and the toggle gate admits a request;
 * the flipped toggled value is then applied in AppScope. A record-page back click first turns off
 * any active resource-library edit mode, and then the page state decides between exiting and
 * switching state.
 */
package com.yy.yycampro.home.main.screenrecord

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppScope
import unnamed.CompletionBridge
import unnamed.ServiceCenter
import unnamed.StatReporter
import unnamed.ToggleCompletionHandler

// 通用点击分发：[target] 是宿主对象（FloatWindowManager / ScreenRecordSetupFragment），
// [kind] 为 0 时按悬浮窗处理，其余按录屏页返回处理
class ClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val floatWindow = target as FloatWindowManager
                if (floatWindow.clickEnabled && floatWindow.pendingAction == null) {
                    val api = ServiceCenter.instance.get(IThunderApi::class.java) as IThunderApi?
                    if (api != null) {
                        val gate = floatWindow.toggleGate
                        // 同一时间只允许一个切换请求
                        val request = synchronized(gate.lock) {
                            // For example, a second click while gate.pending is still set gets
                            // null, so no toggle is launched.
                            if (gate.enabled && !gate.closed && gate.pending == null) {
                                ToggleGate.Request(gate.owner).also { gate.pending = it }
                            } else {
                                null
                            }
                        }
                        if (request != null) {
                            // The completion handler is attached before the toggle is launched, so
                            // it sees the request's result however quickly that arrives.
                            request.future.whenComplete(CompletionBridge(4, ToggleCompletionHandler(5)))
                            val newState = !floatWindow.toggled
                            AppScope.instance.launch {
                                floatWindow.toggle(api, newState, floatWindow, request)
                            }
                        }
                    }
                }
            }
            else -> {
                val fragment = target as ScreenRecordSetupFragment
                val service =
                    ServiceCenter.instance.get(IResourceLibraryService::class.java) as IResourceLibraryService?
                if (service != null) {
                    val resourceLibEditFlow = service.getResourceLibEditFlow()
                    if (resourceLibEditFlow != null && resourceLibEditFlow.value) {
                        (ServiceCenter.instance.get(IResourceLibraryService::class.java) as IResourceLibraryService?)
                            ?.updateResourceLibEdit(false)
                    }
                }
                // State 1 exits, state 3 switches to state 2, and any other state is only logged.
                val state = fragment.state
                if (state != 1) {
                    if (state != 3) {
                        KLog.e("ScreenRecordFragment2", "back click wrong state: $state return")
                    } else {
                        fragment.switchState(2)
                    }
                } else {
                    // prepareExit runs at once and its future is passed to exitRecording; if the
                    // host is not a HomeActivity, nothing is launched but the stat is still
                    // reported.
                    val future = fragment.prepareExit()
                    val activity = fragment.activity as? HomeActivity
                    val sessionId = fragment.sessionId
                    activity?.lifecycleScope?.launch {
                        fragment.exitRecording(future, fragment, sessionId, activity)
                    }
                    StatReporter.report("60142366", null)
                }
            }
        }
    }
}
