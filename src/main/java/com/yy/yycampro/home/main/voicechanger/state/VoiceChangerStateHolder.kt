/*
 * Keeps one VoiceChangerUiState in a MutableStateFlow and exposes it read-only through state.
 * setEffect and setPreviewEffect each change it in a single atomic update. They touch different
 * fields, so selectedId and appliedId can differ. isLiving and isVip come only from the
 * constructor, and neither method changes them.
 */
package com.yy.yycampro.home.main.voicechanger.state

import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 变声页 UI 状态单源 holder。
 *
 * 订阅方共用同一份 StateFlow;状态变更只由本 holder 产生。
 */
internal class VoiceChangerStateHolder(
    isLiving: Boolean,
    isVip: Boolean,
) {
    /**
     * Starts with both ids at VoiceChangerEffect.NONE, audition IDLE and recordMillis 0.
     */
    val mutableState =
        MutableStateFlow(
            VoiceChangerUiState(
                selectedId = VoiceChangerEffect.NONE.id,
                appliedId = VoiceChangerEffect.NONE.id,
                audition = VoiceChangerAuditionState.IDLE,
                recordMillis = 0L,
                isLiving = isLiving,
                isVip = isVip,
            ),
        )
    val state: StateFlow<VoiceChangerUiState> = mutableState.asStateFlow()

    /**
     * 选中效果。
     * 一次性更新 selectedId 与 audition 并清零 recordMillis,避免中间态被 UI 看到。
     */
    fun setEffect(
        effect: VoiceChangerEffect,
        recorded: Boolean,
    ) {
        // update reruns this lambda if another writer changed the value in the meantime, so the
        // lambda must stay free of side effects; recorded=true yields RECORDED and false yields
        // IDLE.
        mutableState.update { s ->
            s.copy(
                selectedId = effect.id,
                audition = if (recorded) VoiceChangerAuditionState.RECORDED else VoiceChangerAuditionState.IDLE,
                recordMillis = 0L,
            )
        }
    }

    /**
     * 预览专用:**只切 appliedId**,不碰 selectedId / audition / recordMillis。
     */
    fun setPreviewEffect(effect: VoiceChangerEffect) {
        mutableState.update { it.copy(appliedId = effect.id) }
    }
}
