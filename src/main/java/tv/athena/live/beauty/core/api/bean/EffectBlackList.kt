/*
 * Gson reads the blacklisted effect names from the JSON key function into effects, a list of
 * strings.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * @desc: 特效黑名单
 */
@Keep
data class EffectBlackList(
    @SerializedName("function")
    val effects: List<String>
) {
    override fun toString(): String {
        return "EffectBlackList(effects=$effects)"
    }
}
