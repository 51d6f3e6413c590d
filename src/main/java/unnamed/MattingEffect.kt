/*
 * Describes one matting effect: its download URL and md5, effect and background file lists, server
 * data and green-matting flags, plus an observable follow state. Equality and hashing use only
 * constructor properties, so hasFollow and createTime never affect them. Two instances built at
 * different times from the same data therefore compare equal.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType

class MattingEffect(
    val id: Int,
    val name: String,
    val desc: String?,
    val url: String,
    val md5: String,
    val resType: MattingResType,
    val effectFileList: List<String>?,
    val bgResFileList: List<String>?,
    val serverEffect: ServerEffect,
    val hasGreenMatting: Boolean? = false,
    val isDefaultGreenMattingBg: Boolean? = false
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
    var createTime = "${System.currentTimeMillis()}"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MattingEffect) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (desc != other.desc) return false
        if (url != other.url) return false
        if (md5 != other.md5) return false
        if (resType != other.resType) return false
        if (effectFileList != other.effectFileList) return false
        if (bgResFileList != other.bgResFileList) return false
        if (serverEffect != other.serverEffect) return false
        if (hasGreenMatting != other.hasGreenMatting) return false
        if (isDefaultGreenMattingBg != other.isDefaultGreenMattingBg) return false

        return true
    }

    /**
     * Combines the same fields as equals with the multiplier 31, so equal instances always hash
     * equally; each null list adds 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + resType.hashCode()
        result = 31 * result + (effectFileList?.hashCode() ?: 0)
        result = 31 * result + (bgResFileList?.hashCode() ?: 0)
        result = 31 * result + serverEffect.hashCode()
        result = 31 * result + (hasGreenMatting.hashCode())
        result = 31 * result + (isDefaultGreenMattingBg.hashCode())
        return result
    }


    /**
     * The output includes the current hasFollow value, so it changes when the follow state
     * changes, and it leaves out url, md5 and desc.
     */
    override fun toString(): String {
        return "MattingEffect(id=$id, name='$name', " +
                " mHasFollow=${hasFollow.value} effectFileLis=$effectFileList bgResFileList=${bgResFileList}" +
                " resType=$resType hasGreenMatting=$hasGreenMatting " +
                " isDefaultGreenMattingBg=$isDefaultGreenMattingBg')"
    }
}
