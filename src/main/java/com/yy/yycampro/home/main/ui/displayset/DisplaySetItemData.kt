/*
 * Holds one adjustable display parameter: its raw slider range, default and current value, and the
 * engine-side range it maps to. updateProgress writes the current value and pushes it, along with
 * whether it differs from the default, into state flows that views collect.
 * updateSelectedParamName marks this item as selected when the given parameter name matches its
 * own. The effect getters turn a raw value into a fraction of the slider range before passing it
 * to CommonHelpers.scaleAndOffset.
 */
package com.yy.yycampro.home.main.ui.displayset

import androidx.annotation.Keep
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.CommonHelpers

@Keep
data class DisplaySetItemData(
    val sort: Int,
    val effectParamName: String,
    // 原始的进度值范围
    val progressMin: Int,
    val progressMax: Int,
    // 原始进度值的默认值
    val progressDefault: Int,
    // 原始进度值的当前值
    var progressCur: Int,
    val effectMin: Float,
    val effectMax: Float,
    val reportEventId: String,
) {

    var icon: Int = 0

    var name: Int = 0

    private val _progressCurFlow = MutableStateFlow(progressCur)
    val progressFlow: StateFlow<Int>
        get() = _progressCurFlow

    private val _isSelectedFlow = MutableStateFlow(false)

    val isSelectedFlow: StateFlow<Boolean>
        get() = _isSelectedFlow

    /**
     * Computed once from the constructor values, so an item built with a non-default progressCur
     * starts as changed.
     */
    private val _hasChangedFlow = MutableStateFlow(progressCur != progressDefault)

    val hasChangedFlow: StateFlow<Boolean>
        get() = _hasChangedFlow

    fun updateProgress(progress: Int) {
        progressCur = progress
        _progressCurFlow.tryEmit(progress)
        // Compares after the assignment above, so moving back to progressDefault clears the
        // changed flag.
        _hasChangedFlow.tryEmit(progressCur != progressDefault)
    }

    fun updateSelectedParamName(selectEffectParamName: String) {
        _isSelectedFlow.tryEmit(selectEffectParamName == effectParamName)
    }

    // 引擎实际实用的参数值
    fun getEffectValue(): Float {
        // The third argument is the position within the raw range; with progressMin 0, progressMax
        // 100 and progressCur 25 it is 0.25.
        return CommonHelpers.scaleAndOffset(
            effectMax, effectMin,
            (progressCur - progressMin).toFloat() / (progressMax - progressMin),
            effectMin,
        )
    }

    /**
     * 形如 "+1" 用于 UI 显示的字符串
     */
    fun getDisplayValue(): String {
        // Only positive values get a plus sign: 3 gives "+3", 0 gives "0" and -2 gives "-2".
        return if (progressCur > 0) {
            "+$progressCur"
        } else {
            progressCur.toString()
        }
    }

    // 引擎默认使用的参数值(映射到 progressDefault)
    fun getDefaultEffectValue(): Float {
        return CommonHelpers.scaleAndOffset(
            effectMax, effectMin,
            (progressDefault - progressMin).toFloat() / (progressMax - progressMin),
            effectMin,
        )
    }

}
