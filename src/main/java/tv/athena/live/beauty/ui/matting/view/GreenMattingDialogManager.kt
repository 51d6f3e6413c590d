/*
 * Shows a green-matting confirm dialog from a suspend function and returns the user's answer. The
 * dialog is handed the coroutine continuation, so the caller stays suspended until the dialog
 * resumes it with a Boolean.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.BeautyLog
import unnamed.ConfirmDialogConfig
import unnamed.GreenMattingConfirmDialog

object GreenMattingDialogManager {

    suspend fun showConfirmDialog(
        manager: FragmentManager,
        config: ConfirmDialogConfig
    ): Boolean {
        val fragmentDestroy = manager.isDestroyed || manager.isStateSaved
        BeautyLog.logInfo(
            TAG,
            "show confirm dialog, title: ${config.title}, message: ${config.message}, fragmentDestroy=$fragmentDestroy"
        )
        // A FragmentManager that is destroyed or has saved its state cannot commit the dialog, so
        // the call returns false and shows nothing.
        if (fragmentDestroy) {
            BeautyLog.logWarn(TAG, "showConfirmDialogEx: ignore, fragment has destroy")
            return false
        }
        val result = suspendCancellableCoroutine<Boolean?> {
            val dialog = GreenMattingConfirmDialog()
            dialog.continuation = it
            dialog.dialogConfig = config
            dialog.show(manager, toString())
        }
        BeautyLog.logInfo(TAG, "confirm dialog result: $result")
        return result ?: false
    }

    private const val TAG = "GreenMattingDialogManager"
}
