/*
 * Starts setStatusListenerBody for a dialog and beauty manager inside the given lifecycle
 * coroutine scope, after logging the call.
 */
package tv.athena.live.beauty.ui.newui.utils

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager2

internal object EffectConfigUtils {
    /**
     * 数据监听的更新
     */
    @JvmStatic
    fun setStatusListener(
        lifecycleScope: LifecycleCoroutineScope,
        dialog: BaseDialogFragment,
        beautyManager: BeautyManager2?,
    ) {
        BeautyLog.logInfo("EffectConfigUtils", "[setStatusListener]")

        // Running in the LifecycleCoroutineScope cancels this work when that lifecycle is
        // destroyed.
        lifecycleScope.launch {
            setStatusListenerBody(beautyManager, dialog)
        }
    }

}
