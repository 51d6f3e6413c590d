/*
 * Groups performance thresholds for frame rate, periodic logging and frame gap warnings. Unlike
 * the other beans, it has no SerializedName annotations, so a Gson mapping would use the property
 * names themselves as JSON keys.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

/**
 * @desc: 效能相关配置信息
 */
@Keep
data class PerfConfig(
    //预期帧率
    val expectedFrameRate: Int,
    val expectedFrameRateLinkMic: Int,
    // 控制每隔多久打印一次
    val dumpInterval: Int,
    // 允许帧间隔最大时间
    val frameGapWarn: Int,
    val cvTriggerValue: Int,
    // warn时帧率降低量（百分比)
    val frameRateDropPercentageWarn: Float,
) {
    override fun toString(): String {
        return "PerfConfig(expectedFrameRate=$expectedFrameRate" +
                ", expectedFrameRateLinkMic=$expectedFrameRateLinkMic" +
                ", dumpInterval=$dumpInterval" +
                ", frameGapWarn=$frameGapWarn" +
                ", cvTriggerValue=$cvTriggerValue" +
                ", frameRateDropPercentageWarn=$frameRateDropPercentageWarn" +
                ")"
    }
}
