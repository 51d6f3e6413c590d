/*
 * Holds green screen matting settings that Gson fills from the serialized keys: a minimum chroma
 * score, plus default green and blue key colors stored as strings.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * @desc: 绿幕抠图的相关配置信息。
 */
@Keep
data class GreenMattingConfig(
    //抠图区间
    @SerializedName("chromaScoreMin")
    var chromaScoreMin: Float,
    //默认绿幕颜色
    @SerializedName("chromaKeyColorGreen")
    var chromaKeyColorGreen: String,
    // 默认蓝幕颜色
    @SerializedName("chromaKeyColorBlue")
    var chromaKeyColorBlue: String,
) {
    /**
     * The fields are vars, so this string shows their values at the time of the call.
     */
    override fun toString(): String {
        return "GreenMattingConfig(chromaScoreMin=$chromaScoreMin " +
                "chromaKeyColorGreen=$chromaKeyColorGreen " +
                "chromaKeyColorBlue=$chromaKeyColorBlue)"
    }
}
