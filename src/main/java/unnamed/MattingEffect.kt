/*
 * Describes one matting effect: its download URL and md5, effect and background file lists, server
 * data and green-matting flags, plus an observable follow state. Equality and hashing use only
 * constructor properties, so hasFollow and timestamp never affect them. Two instances built at
 * different times from the same data therefore compare equal.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType

class MattingEffect(
    val effectId: Int,
    val name: String,
    val subtitle: String?,
    val folderPath: String,
    val cacheKey: String,
    val resType: MattingResType,
    val effectFiles: List<EffectFile>?,
    val bgResFiles: List<BgResFile>?,
    val serverEffect: ServerEffect,
    val hasGreenMatting: Boolean? = false,
    val isDefaultGreenMattingBgRes: Boolean? = false
) {
    /**
     * A StateFlow holds the follow state so observers can collect changes. It is left out of
     * equals and hashCode, so changing it never moves an instance within hash-based collections.
     */
    val hasFollow = MutableStateFlow<Boolean>(false)

    /**
     * Set to the current time in milliseconds as a string when the object is built; it can be
     * reassigned and takes no part in equality.
     */
    var timestamp = "${System.currentTimeMillis()}"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MattingEffect) return false

        if (effectId != other.effectId) return false
        if (name != other.name) return false
        if (subtitle != other.subtitle) return false
        if (folderPath != other.folderPath) return false
        if (cacheKey != other.cacheKey) return false
        if (resType != other.resType) return false
        if (effectFiles != other.effectFiles) return false
        if (bgResFiles != other.bgResFiles) return false
        if (serverEffect != other.serverEffect) return false
        if (hasGreenMatting != other.hasGreenMatting) return false
        if (isDefaultGreenMattingBgRes != other.isDefaultGreenMattingBgRes) return false

        return true
    }

    /**
     * Combines the same fields as equals with the multiplier 31, so equal instances always hash
     * equally; each null list adds 0.
     */
    override fun hashCode(): Int {
        var result = effectId
        result = 31 * result + name.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + folderPath.hashCode()
        result = 31 * result + cacheKey.hashCode()
        result = 31 * result + resType.hashCode()
        result = 31 * result + (effectFiles?.hashCode() ?: 0)
        result = 31 * result + (bgResFiles?.hashCode() ?: 0)
        result = 31 * result + serverEffect.hashCode()
        result = 31 * result + (hasGreenMatting.hashCode())
        result = 31 * result + (isDefaultGreenMattingBgRes.hashCode())
        return result
    }


    /**
     * The output includes the current hasFollow value, so it changes when the follow state
     * changes, and it leaves out folderPath, cacheKey and subtitle.
     */
    override fun toString(): String {
        return "MattingEffect(id=$effectId, name='$name', " +
                " mHasFollow=${hasFollow.value} effectFileLis=$effectFiles bgResFileList=${bgResFiles}" +
                " resType=$resType hasGreenMatting=$hasGreenMatting " +
                " isDefaultGreenMattingBg=$isDefaultGreenMattingBgRes')"
    }
}
