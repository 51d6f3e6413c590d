/*
 * The beauty session's view of the live it runs in, set by the host through ILiveBeautyService:
 * the on-air state (null while not live), whether the screen is landscape, whether a mic link is
 * running (which locks swiping between the sticker pages), which effects the host holds on and
 * why, and the debug switches that fake a live or a PK. The panels and renders read the flows.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.beauty.core.api.bean.EffectType

class BeautyDataHolder(val service: CommonService) {
    val liveStateFlow = MutableStateFlow<Any?>(null)
    val isLandscape = MutableStateFlow(false)
    val isPortrait = MutableStateFlow(true)
    val linkMicState = MutableStateFlow(false)
    val debugLiveState = MutableStateFlow(false)
    val debugPkState = MutableStateFlow(false)
    val effectHoldOn = MutableStateFlow<Map<EffectType, String?>>(emptyMap())

    // Callers name the same flows otherwise.
    val orientationFlow get() = isLandscape
    val orientationStateFlow get() = isLandscape
    fun isLandscapeFlow() = isLandscape
    fun liveStateFlow() = liveStateFlow
    fun liveStatusFlow() = liveStateFlow
    fun getLiveState() = liveStateFlow.value
    fun getInputLockFlow() = linkMicState

    /**
     * Emits once each time a live ends and the panel is back in plain preview, that is when the
     * live state goes from on air to null.
     */
    fun getStopLivePreviewAgainFlow(): Flow<Unit> = flow {
        var wasLive = false
        liveStateFlow.collect { state ->
            if (wasLive && state == null) emit(Unit)
            wasLive = state != null
        }
    }

    fun setScreenLandScape(landscape: Boolean) {
        BeautyLog.logInfo(TAG, "setScreenLandScape: $landscape")
        isLandscape.value = landscape
        isPortrait.value = !landscape
    }

    fun setLinkMicState(linking: Boolean) {
        BeautyLog.logInfo(TAG, "setLinkMicState: $linking")
        linkMicState.value = linking
    }

    fun setEffectHoldOn(type: EffectType, holdOn: Boolean, reason: String?) {
        BeautyLog.logInfo(TAG, "setEffectHoldOn: type=$type, holdOn=$holdOn, reason=$reason")
        effectHoldOn.value = if (holdOn) effectHoldOn.value + (type to reason) else effectHoldOn.value - type
    }

    /** How many videos the host reports, and whether the beauty singleton is started. */
    val videoCount = MutableStateFlow(0)
    val singletonStarted = MutableStateFlow(false)

    fun updateVideoCount(count: Int) {
        videoCount.value = count
    }

    fun singletonOnStart() {
        BeautyLog.logInfo(TAG, "singletonOnStart")
        singletonStarted.value = true
    }

    fun singletonOnDestroy() {
        BeautyLog.logInfo(TAG, "singletonOnDestroy")
        singletonStarted.value = false
    }

    fun debugLive(mockHit: Boolean) {
        debugLiveState.value = mockHit
    }

    fun debugPk(mockHit: Boolean) {
        debugPkState.value = mockHit
    }

    /** The session ends: no live, no link, nothing held. */
    fun destroy() {
        liveStateFlow.value = null
        linkMicState.value = false
        effectHoldOn.value = emptyMap()
    }

    private companion object {
        const val TAG = "BeautyDataHolder"
    }
}

/** The common service hands the live status out as its timer helper. */
typealias LiveStatusService = BeautyDataHolder
