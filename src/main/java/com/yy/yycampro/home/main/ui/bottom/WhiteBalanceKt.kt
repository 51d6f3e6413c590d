/*
 * Helpers that turn a white balance state into a color temperature, record or clear temperatures
 * the camera reports, and find the closest preset. The observation helpers return the same WbState
 * instance when nothing changes, so callers can compare by identity. Otherwise they copy the state
 * with a fresh timestamp.
 */
package com.yy.yycampro.home.main.ui.bottom

import com.yy.yycampro.camera.api.CameraAwbPreset

import unnamed.AwbKelvinComparator
import unnamed.WbState

val presets = listOf(
    CameraAwbPreset.INCANDESCENT,     // 钨丝
    CameraAwbPreset.FLUORESCENT,      // 荧光
    CameraAwbPreset.DAYLIGHT,         // 日光
    CameraAwbPreset.CLOUDY_DAYLIGHT,  // 阴天
)

/**
 * 将白平衡状态转换为开尔文色温值。
 *
 * - AUTO：优先使用观测到的色温 kelvin，否则 fallback 到 value 字段
 * - 预设模式：使用对应 CameraAwbPreset.referenceKelvin
 * - 其他情况：使用 value
 */
val WbState.effectiveKelvin: Float
    get() = when {
        name == WBName.AUTO -> kelvin ?: value
        preset != null -> preset!!.referenceKelvin
        else -> value
    }

/**
 * 将相机上报的色温观测值映射到 WbState。
 *
 * 仅 AUTO 模式接受观测值；其他模式返回原状态不变。
 *
 * @param observedKelvin 观测到的色温，null 或超出有效范围时清除观测
 * @param source 观测来源
 * @return 若无变化则返回原 WbState；若应清除则返回 clearObservation 结果；否则返回更新后的 WbState
 */
fun WbState.withObservation(
    observedKelvin: Float?,
    source: WBObservationSource
): WbState {
    if (this.name != WBName.AUTO) return this
    val valid = observedKelvin.validKelvin() ?: return this.clearObservation()
    // The same value from the same source keeps the old instance and its timestamp.
    if (this.kelvin == valid && this.source == source) return this
    return copy(
        kelvin = valid,
        source = source,
        timestamp = System.currentTimeMillis(),
    )
}

/**
 * 根据色温找到最近的预设项。
 *
 * 先用 AwbKelvinComparator 排序，再通过线性扫描找到差值绝对值最小的那个；列表为空时返回 null。
 */
fun nearestPreset(kelvin: Float, presets: List<CameraAwbPreset>): CameraAwbPreset? {
    val sorted = presets.sortedWith(AwbKelvinComparator())
    val first = sorted.firstOrNull() ?: return null
    // Only a strictly smaller difference replaces the accumulator. On a tie, such as references of
    // 3000 and 6000 against 4500, the one that comes earlier after sorting wins.
    return sorted.fold(first) { acc, preset ->
        val accDiff = kotlin.math.abs(acc.referenceKelvin - kelvin)
        val presetDiff = kotlin.math.abs(preset.referenceKelvin - kelvin)
        if (presetDiff < accDiff) preset else acc
    }
}

/**
 * 校验色温值是否在合理范围内。
 *
 * 有效范围：[2000.0 K, 10000.0 K]，且必须为有限浮点数（排除 NaN / 无穷大）。
 */
fun Float?.validKelvin(): Float? = this?.takeIf {
    // NaN fails the range check, and the bounds are inclusive, so 10000.0 passes while 1999.9
    // gives null.
    !kotlin.math.abs(it).isInfinite() && it in 2000.0f..10000.0f
}

/** 清除自动白平衡的色温观测值，恢复到无观测状态。 */
fun WbState.clearObservation(): WbState {
    if (source == WBObservationSource.NONE) return this
    return copy(
        source = WBObservationSource.NONE,
        timestamp = System.currentTimeMillis(),
    )
}
