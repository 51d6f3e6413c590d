/*
 * Shows confirm and edit dialogs, and skips both when the FragmentManager is destroyed or has
 * saved state, because a fragment show then would fail. The confirm path suspends until
 * DefaultConfirmDialogFragment resumes the stored continuation. The edit path instead listens for
 * a fragment result under edit_request_key, tied to the owner's lifecycle.
 */
package tv.athena.live.beauty.ui.newui.effect.dialog

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.suspendCancellableCoroutine

import unnamed.BeautyLog
import unnamed.ConfirmDialogConfig
import unnamed.DefaultConfirmDialogFragment
import unnamed.DialogServiceContract
import unnamed.EditDialogFragment
import unnamed.LogUtil

object CommonDialogService : DialogServiceContract {

    /**
     * 显示确认弹窗
     */
    suspend fun showConfirmDialog(manager: FragmentManager, config: ConfirmDialogConfig): Boolean {
        // Only an explicit true counts, so false and null both give false.
        return showConfirmDialogEx(manager, config) == true
    }

    /**
     * 显示确认弹窗(函数调用)
     */
    suspend fun showConfirmDialogEx(manager: FragmentManager, config: ConfirmDialogConfig): Boolean? {
        val fragmentDestroy = manager.isDestroyed || manager.isStateSaved  // 活动销毁或者活动状态保存 忽略
        BeautyLog.logInfo("DialogService", "show confirm dialog, title: ${config.title}, message: ${config.message}, fragmentDestroy=$fragmentDestroy")
        if (fragmentDestroy) {
            BeautyLog.logWarn("DialogService", "showConfirmDialogEx: ignore, fragment has destroy")
            return false
        } else {
            // The caller stays suspended until the fragment resumes continuation, and cancelling
            // the caller cancels the wait.
            val result = suspendCancellableCoroutine<Boolean?> { continuation ->
                val fragment = DefaultConfirmDialogFragment().apply {
                    this.continuation = continuation
                    this.config = config
                }
                fragment.show(manager, toString())
            }
            BeautyLog.logInfo("DialogService", "confirm dialog result: $result")
            return result
        }
    }

    /**
     * 显示编辑弹窗
     */
    fun showConfirmEditDialog(
        manager: FragmentManager, owner: LifecycleOwner,
        config: CommonEditDialogConfig,
        function: (Bundle) -> Unit
    ) {
        val fragmentDestroy = manager.isDestroyed || manager.isStateSaved
        LogUtil.logBoolean("showConfirmEditDialog, fragmentDestroy=", "DialogService", fragmentDestroy)
        if (fragmentDestroy) {
            BeautyLog.logWarn("DialogService", "showConfirmEditDialog: ignore, fragment has destroy")
        } else {
            // A new listener under the same key replaces the previous one and is removed when
            // owner is destroyed.
            manager.setFragmentResultListener(
                "edit_request_key",
                owner
            ) { _, result -> function(result) }

            val fragment = EditDialogFragment()
            fragment.arguments = Bundle().apply {
                // Arguments let the config survive fragment recreation.
                putSerializable("arg_config", config)
            }
            fragment.show(manager, "CommonEditDialogFragment")
        }
    }
}
