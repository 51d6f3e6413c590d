/*
 * Gson fills the ranking refresh period from the period key, and Keep stops shrinking from
 * renaming the class.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 *
 * 特效排行配置：刷新周期
 */
@Keep
data class BeautyRankEffectConfig(
    @SerializedName("period")
    val period: Long
) {
    override fun toString(): String {
        return "BeautyRankEffectConfig(period=$period)"
    }
}
