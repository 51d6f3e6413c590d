/*
 * Holds one effect group with its emoticons and metadata, kept by @Keep. The emoticon list is
 * created on demand, and the gesture description is parsed from the extra JSON once and then
 * cached. Two string forms are available: a full one and a short one that formats the items.
 */
package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep
import org.json.JSONObject
import unnamed.BeautyListFormatter
import unnamed.BeautyLog

/**
 * Equality and hashCode come only from constructor parameters, so effectGroupType and the cached
 * description are ignored.
 */
@Keep
data class EffectGroup(
    /** Group ID */
    val id: Int,
    val bid: String?,
    /** Group name */
    var name: String,
    /** Extra JSON; its "desc" key is read as [gestureDesc]. */
    val groupExpandJson: String?,
    val thumb: String?,
    val selectedThumb: String?,
    val categoryGroupId: String?,
    val groupOrder: String?,
    val typeName: String?,
    private var emoticons: MutableList<ServerEffect>?
) {
    /** Effect group type */
    var effectGroupType: String? = null

    /** Emoticons; an empty list is created and kept when there is none. */
    val emoticonsList: MutableList<ServerEffect>
        get() = emoticons ?: mutableListOf<ServerEffect>().also { emoticons = it }

    /** Gesture description, parsed once from [groupExpandJson]. */
    private var gestureDescCache: String? = null
    /**
     * The first result is cached, including "", so a malformed or missing JSON is parsed only
     * once.
     */
    val gestureDesc: String
        get() = gestureDescCache ?: parseGestureDesc().also { gestureDescCache = it }

    private fun parseGestureDesc(): String {
        return try {
            // Null or empty JSON gives ""; optString also returns "" when "desc" is absent.
            groupExpandJson?.takeIf { it.isNotEmpty() }?.let {
                JSONObject(it).optString("desc")
            }.orEmpty()
        } catch (e: Exception) {
            // Malformed JSON throws here and is turned into "".
            BeautyLog.logError("EffectParse", "parse gesture desc json error")
            ""
        }
    }

    /**
     * Reads the backing field directly, so it prints null instead of creating an empty list.
     */
    override fun toString() =
        "EffectGroup(id=$id, bid=$bid, name=$name, groupExpandJson=$groupExpandJson, thumb=$thumb, " +
                "selectedThumb=$selectedThumb, categoryGroupId=$categoryGroupId, groupOrder=$groupOrder, " +
                "typeName=$typeName, emoticons=$emoticons" +
                ")"

    /**
     * Prints items=null while emoticons is unset.
     */
    fun toSimpleString() = "EG(id=$id, bid=$bid, name=$name, typeName=$typeName, " +
            "items=${emoticons?.let { BeautyListFormatter.format(it) }})"
}
