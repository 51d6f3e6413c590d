/*
 * Holds smart-light identification state as flows derived from two sources: the beauty manager's
 * smart-light switch (lightOpenFlow) and its lighting state (lightOpenState). It also keeps
 * entrance-tips and identify-type flows. Every derivation runs as a coroutine launched in the
 * supplied scope during construction, so the scope bounds their lifetime. Init configures the
 * service's light identifier when one exists, stops identification when the switch turns off,
 * and sets identification from each lighting change.
 */
package tv.athena.live.beauty.ui.light

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EntranceTipsStatus
import unnamed.LightIdentifierListener
import unnamed.LightIdentifyType

internal class LightIdentifyRepository(
    private val videoEffectService: IVideoEffectService,
    private val scope: CoroutineScope,
    beautyManager: BeautyManager,
) {

    companion object {
        private const val TAG = "LightIdentifyRepository"
    }

    //SmartLightOpen 智能补光总开关
    private val lightOpenFlow = beautyManager.store.beautyRepository.smartLightOpenFlow
    private val lightOpenState = beautyManager.store.effectDataSource.getLightStateFlow()

    //自动补光检测状态
    private var lastIdentifyStatus: Int? = null
    private val _identifyTypeFlow = MutableStateFlow<Any>(LightIdentifyType.Initial)
    val identifyTypeFlow = _identifyTypeFlow

    /**
     * True whenever the entrance status is anything other than Initial.
     */
    private val isTipVisible = MutableStateFlow<Boolean>(false)

    //自动补光入口
    private val mEntranceTipsStatus =
        MutableStateFlow<Any>(EntranceTipsStatus.Initial).apply {
            // isTipVisible is declared above, so it is initialized before this coroutine can run.
            scope.launch {
                collect {
                    isTipVisible.emit(it != EntranceTipsStatus.Initial)
                }
            }
        }
    val entranceTipsStatus = mEntranceTipsStatus

    /**
     * One coroutine writes the flow from the tips status, lighting and identify type. It is true
     * when lighting is true and either the tips status or the identify type is non-Initial.
     */
    private val mIsShowLightIdentify = MutableStateFlow<Boolean>(false).apply {
        scope.launch {
            combine(mEntranceTipsStatus, lightOpenState, _identifyTypeFlow) { tipsStatus, lightState, identifyTypeState ->
                lightState && (tipsStatus != EntranceTipsStatus.Initial || identifyTypeState != LightIdentifyType.Initial)
            }.collectLatest {
                emit(it)
            }
        }
    }
    val isShowLightIdentify = mIsShowLightIdentify

    /**
     * Every access builds a fresh combined StateFlow that shares lazily in scope.
     */
    private val mIsOpenLightIdentify: StateFlow<Boolean>
        get() = combine(lightOpenFlow, lightOpenState) { lightOpen, lightState ->
            lightOpen && lightState
        }.stateIn(scope, SharingStarted.Lazily, false)

    init {
        BeautyLog.logInfo(
            TAG,
            "init mLightIdentifier=${videoEffectService.lightIdentifier}, needOpenIdentify=$mIsOpenLightIdentify"
        )

        // Skipped entirely when the service has no identifier; the listener keeps a reference to
        // this repository.
        videoEffectService.lightIdentifier?.run {
            setIdentifyInterval(0.5)
            setLightIdentifyListener(LightIdentifierListener(this@LightIdentifyRepository))
        }

        // The Unconfined dispatcher starts collection immediately in the constructing thread, so
        // the current switch value is handled during construction.
        scope.launch(Dispatchers.Unconfined) {
            lightOpenFlow.collectLatest { lightOpen ->
                // 关闭智能补光识别
                if (!lightOpen) {
                    videoEffectService.lightIdentifier?.run {
                        enableIdentify(false)
                    }
                }
            }
        }

        scope.launch(Dispatchers.Unconfined) {
            // When the switch turns on, the identify state is reset to Initial before following
            // the lighting state; when it turns off, nothing is reset. The collector only logs.
            lightOpenFlow.flatMapLatest { lightOpen ->
                if (lightOpen) {
                    lastIdentifyStatus = null
                    _identifyTypeFlow.emit(LightIdentifyType.Initial)
                }
                return@flatMapLatest lightOpenState
            }.collectLatest { isOpen ->
                BeautyLog.logInfo(
                    TAG,
                    "SmartLightLightingOpen Changed(arg=$lastIdentifyStatus): isLightOn=$isOpen"
                )
            }
        }

        scope.launch(Dispatchers.Unconfined) {
            // Each lighting emission emits its value and then false after 30 000 ms. A new
            // emission within that window cancels the pending false. For example, true at t=0
            // calls the handler with true, then with false at t=30 s.
            lightOpenState
                .flatMapLatest {
                    /*
                   30秒后关闭检测
                    */
                    flow<Boolean> {
                        emit(it)
                        delay(30_000)
                        emit(false)
                    }
                }.collect {
                    onSwitchSmartLightLightingOpenChanged(it)
                }
        }
    }

    /**
     * Enables or disables identification according to isOpen.
     */
    private fun onSwitchSmartLightLightingOpenChanged(isOpen: Boolean) {
        BeautyLog.logInfo(TAG, "SmartLightLightingOpen Changed: isLightOn=$isOpen")
        videoEffectService.lightIdentifier?.run {
            enableIdentify(isOpen)
        }
    }

}
