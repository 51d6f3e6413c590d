/*
 * Starts setStatusListenerBody for a dialog and beauty manager inside the given lifecycle
 * coroutine scope, after logging the call.
 */
package tv.athena.live.beauty.ui.newui.utils

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.bridge.toastService
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager

internal object EffectConfigUtils {
    /**
     * 数据监听的更新
     */
    @JvmStatic
    fun setStatusListener(
        lifecycleScope: LifecycleCoroutineScope,
        dialog: BaseDialogFragment,
        beautyManager: BeautyManager?,
    ) {
        BeautyLog.logInfo("EffectConfigUtils", "[setStatusListener]")

        // Running in the LifecycleCoroutineScope cancels this work when that lifecycle is
        // destroyed.
        lifecycleScope.launch {
            setStatusListenerBody(beautyManager, dialog)
        }
    }

    /**
     * 等待本次打开面板触发的数据重新加载返回；仍不可用时提示加载失败
     */
    private suspend fun setStatusListenerBody(beautyManager: BeautyManager?, dialog: BaseDialogFragment) {
        val status = beautyManager?.store?.getEffectConfigStatus()?.drop(1)?.first { it.isFinished } ?: return
        BeautyLog.logInfo("EffectConfigUtils", "[setStatusListener] status:$status")
        if (!status.isEnable() && dialog.isAdded) {
            toastService().showToast(dialog.getString(R.string.beauty_effect_data_load_failed))
        }
    }
}
