package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * Describes one emoji effect. Fixed metadata comes from the constructor, and mutable state
 * (`downloaded`, `applying`, `statusText`, `hasFollow`, `createdAt`) changes over the effect's
 * use. `equals` and `hashCode` compare every constructor property and nothing else, so changing
 * the mutable state never changes equality or hash. The nullable `subItems` and `expandJson` hash
 * through Kotlin's null-aware `hashCode`, which gives 0 for null. `createdAt` defaults to the
 * epoch milliseconds at construction, as a string. `toString` shows only some fields plus the
 * current `hasFollow` value.
 */
class EmojiEffect(
    val id: Int,
    val name: String,
    val previewUrl: String,
    val iconUrl: String,
    /**
     * 特效分组id
     */
    val groupBid: String,
    val tags: List<EffectFile>,
    val localDir: String,
    /**
     * 特效类型
     */
    val effectType: String,
    val makeUp: Boolean,
    val subItems: List<EffectFile>?,
    val description: String?,
    val expandJson: String?,
    val serverEffect: ServerEffect,
) {
    /**
     * 是否已下载过了
     */
    var downloaded: Boolean = false

    /**
     * 是否正在切换特效
     */
    var applying: Boolean = false

    var statusText: String = ""

    val hasFollow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    var createdAt: String = System.currentTimeMillis().toString()

    /**
     * The effect's emotion type, set once the effect is built.
     */
    var type: Int = 0

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + previewUrl.hashCode()
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + groupBid.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + localDir.hashCode()
        result = 31 * result + effectType.hashCode()
        result = 31 * result + (if (makeUp) 1 else 0)
        result = 31 * result + subItems.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + expandJson.hashCode()
        result = 31 * result + serverEffect.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmojiEffect) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (previewUrl != other.previewUrl) return false
        if (iconUrl != other.iconUrl) return false
        if (groupBid != other.groupBid) return false
        if (tags != other.tags) return false
        if (localDir != other.localDir) return false
        if (effectType != other.effectType) return false
        if (makeUp != other.makeUp) return false
        if (subItems != other.subItems) return false
        if (description != other.description) return false
        if (expandJson != other.expandJson) return false
        if (serverEffect != other.serverEffect) return false
        return true
    }

    override fun toString(): String {
        return ("EmojiEffect(id=" + id + ", name='" + name + "', localDir='" + localDir + "', "
                + "effectType='" + effectType + "', isMakeUp=" + makeUp + ",  mHasFollow=" + hasFollow.value
                + " expandJson=" + expandJson + ")")
    }
}
