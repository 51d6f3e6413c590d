/*
 * Carries the focus tip settings that Gson maps from the onceTipsCount, constTipsCount and
 * interval keys. The fields are Ints with no defaults, so any key missing from the JSON leaves its
 * field at zero.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 对焦tips 配置
 *
 */
@Keep
data class CameraFocusConfig(
    /** 每次tips显示时间*/
    @SerializedName("onceTipsCount")
    val onceTipsCount: Int,

    /** tips 总共显示次数*/
    @SerializedName("constTipsCount")
    val constTipsCount: Int,

    /** 时间间隔*/
    @SerializedName("interval")
    val interval: Int
) {
    override fun toString(): String {
        return "CameraFocusConfig(onceTipsCount=$onceTipsCount, constTipsCount=$constTipsCount, interval=$interval)"
    }
}
