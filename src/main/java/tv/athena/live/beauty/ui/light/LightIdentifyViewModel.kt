/*
 * Exposes smart-light state to the light fragments by projecting fields of
 * LightComponentViewModel.stateFlow into separate flows with mapToFlow in viewModelScope. These
 * flows stay active until the view model is cleared.
 */
package tv.athena.live.beauty.ui.light

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.utils.flatMapState
import unnamed.BeautyLog
import unnamed.BeautyManager

/**
 * 补光相关viewModel
 */
internal class LightIdentifyViewModel(private val repository: LightComponentViewModel, private val beautyContext: BeautyManager) : ViewModel() {
    companion object {
        const val TAG = "LightIdentifyViewModel"
    }

    init {
        BeautyLog.logInfo(TAG, "init")
    }

    val lightTutorial by lazy {
        "url"
    }

    /**
     * @desc 补光识别状态
     */
    val lightIdentifyType = repository.stateFlow.flatMapState(viewModelScope, null) { (it as LightIdentifyRepository?)?.identifyTypeFlow }

    /**
     * @desc 是否显示补光识别uilayout
     */
    val isShowLightIdentify = repository.stateFlow.flatMapState(viewModelScope, null) { (it as LightIdentifyRepository?)?.isShowLightIdentify }

    /**
     * Each emission restarts the tip fragment's 2-second hide countdown.
     */
    val entranceTipsStatus = repository.stateFlow.flatMapState(viewModelScope, null) { (it as LightIdentifyRepository?)?.entranceTipsStatus }

    override fun onCleared() {
        super.onCleared()
        BeautyLog.logInfo(TAG, "onCleared")
    }


}
