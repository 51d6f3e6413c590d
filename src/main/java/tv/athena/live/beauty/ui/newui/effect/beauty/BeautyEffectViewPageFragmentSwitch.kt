/*
 * Switches between the simple and new beauty views within a coroutine scope. It saves the user
 * config at the same time as it waits for the fragment's dialog result. Only when the switch goes
 * ahead does it report a statistics event and refresh the selection. It then sends a save signal.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import unnamed.hasLiveRepository
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun CoroutineScope.switchSimpleBeauty(
    fragment: BeautyEffectViewPageFragment,
    isNewBeautyShowing: Boolean
) {
    val syncToLocalJob = async {
        // 保存当前选择并同步到本地配置
        fragment.beautyComponent?.userConfigManager?.updateComponentUserConfig(isNewBeautyShowing)
        fragment.beautyParams?.store?.userConfigHolder()?.saveUserConfig()
    }
    val ensureDialogResultJob = async { fragment.ensureDialogResult(isNewBeautyShowing) }
    val result = ensureDialogResultJob.await()
    // This equals isNewBeautyShowing != result: showing new with result false, or showing simple
    // with result true, means the switch proceeds.
    if (isNewBeautyShowing && !result || !isNewBeautyShowing && result) {
        // 如果用户确认切换，则刷新页面
        fragment.beautyComponent?.statisticsReport?.let { report ->
            LogWrapper.info("BeautyStatisticsReport", "[simpleBeautySwitchVersion] newBeauty:${!isNewBeautyShowing}")
            report.reportProvider.reportEvent(
                "bty51002", "0025",
                mapOf(
                    "live_ste" to report.beautyEnv.hasLiveRepository(),
                    "ver_type" to if (!isNewBeautyShowing) "1" else "2"
                )
            )
        }
        val refreshJob = async {
            fragment.refreshSelection(isNewBeautyShowing)
        }
        // Both jobs are awaited first, so the timestamp sent on the save flow comes after the
        // saved config and the refreshed selection.
        syncToLocalJob.await()
        refreshJob.await()
        fragment.beautyParams?.store?.userConfigHolder()?.getSaveUserConfigFlow()?.tryEmit(System.currentTimeMillis())
    }
}
