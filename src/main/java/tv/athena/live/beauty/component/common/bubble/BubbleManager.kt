/*
 * Picks which pre-live bubble to offer and publishes its key on a state flow. initUserBubbleData
 * starts each check: it replaces any earlier scope, resets the flow to null and launches the check
 * in the background. The check takes the first entry of the provider's list that is not
 * suppressed.
 */
package tv.athena.live.beauty.component.common.bubble

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import unnamed.EntryBubbleInfo

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.LogUtils

internal class BubbleManager(val host: BeautyManager) {

    val previewFlow = MutableStateFlow<String?>(null)

    /** The bubble offered before going live, for the host: its key as the type, no own message. */
    val previewBubbleFlow: StateFlow<EntryBubbleInfo> = previewFlow.map { EntryBubbleInfo(it ?: "", "") }
        .stateIn(host.scope, SharingStarted.Eagerly, EntryBubbleInfo("", ""))

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        BeautyLog.logWarn("BubbleManage", "bubble coroutine error: $throwable")
    }

    var bubbleScope: CoroutineScope? = null


    fun initUserBubbleData() {
        BeautyLog.logInfo("BubbleManage", "initUserBubbleData")
        // Cancelling the old scope first stops a check still running from an earlier call, so two
        // checks cannot race to emit.
        bubbleScope?.cancel()
        // The new SupervisorJob replaces the host's job in this context, so cancelling this scope
        // leaves the host scope running, and errors go to the handler.
        bubbleScope = CoroutineScope((host.scope.coroutineContext +
                Dispatchers.Default + SupervisorJob() + exceptionHandler))

        previewFlow.tryEmit(null)

        BeautyLog.logInfo("BubbleManage", "checkIfShowPreviewBubble")
        bubbleScope?.launch { checkIfShowPreviewBubble() }

        BeautyLog.logInfo("BubbleManage", "checkIfShowOnliveBubble do nothing")
    }


    /**
     * 开播前的气泡
     */
    private suspend fun checkIfShowPreviewBubble() {
        val shouldShow = shouldShowPreviewBubble()
        // An empty string means nothing qualified, so the flow keeps the null set during init.
        if (shouldShow == "") return
        previewFlow.emit(shouldShow)
    }

    private fun shouldShowPreviewBubble(): String {
        val bubbleList = host.store.getCoreData().bubbleList()
        LogUtils.logList("shouldShowPreviewBubble bubbleList:", "BubbleManage", bubbleList)
        for (bubble in bubbleList ?: emptyList()) {
            val filterStatus = host.provider.getFilterFlow().value
            //如果是该tab下无滤镜 则不显示小气泡
            if ((bubble == "filter") && (filterStatus?.isEmpty() != false)) {
                continue
            }
            //仅动态美型 并且在黑名单中时不显示
            if ((bubble == "dynamic_beauty") && isMattingInBlackList(this)) {
                continue
            }
            return bubble
        }
        return ""
    }

    companion object {
        const val MATTING = "matting"

        private fun isMattingInBlackList(mBubbleManage: BubbleManager): Boolean {
            val blackList = mBubbleManage.host.provider.getPublessConfigManager().getBlackListFlow().value
            LogUtils.logList("isMattingInBlackList blackList:", "BubbleManage", blackList)
            return blackList?.contains(MATTING) ?: false

        }

    }
}
