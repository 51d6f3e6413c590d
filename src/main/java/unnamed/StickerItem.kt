/*
 * Models the stickers placed on a preview as a sealed hierarchy. ImageSticker is always enabled,
 * while the abstract TextSticker holds mutable editing state that its three data-class variants
 * inherit: the entered text, the enabled and edited flags, and a linked history item. Every
 * sticker stamps startTime, as a string of wall-clock milliseconds, when it is constructed. At the
 * same moment it creates one StickerLocation, which getLocation keeps returning. Because these
 * values live in class bodies, data-class equals, hashCode and copy see only constructor
 * parameters, and a copy gets a fresh startTime and a fresh location.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor

sealed interface StickerItem {
    val effectId: Int

    val name: String

    val startTime: String

    fun getLocalDir(): String

    fun isEnabled(): Boolean

    fun getLocation(): StickerLocation

    data class ImageSticker(
        override val effectId: Int,
        override val name: String,
        private val localDir: String,
        val property: ImageProperty,
        private val visible:Boolean
    ): StickerItem {

        /**
         * Set once per instance from System.currentTimeMillis(), so two ImageStickers built a
         * millisecond apart differ in startTime yet still compare equal.
         */
        override val startTime = System.currentTimeMillis().toString()
        internal var location = StickerLocation()

        override fun getLocalDir(): String = localDir

        override fun isEnabled(): Boolean = true

        override fun getLocation(): StickerLocation = location

        override fun toString(): String {
            return "ImageSticker(effectId=$effectId, name='$name', localDir='$localDir " +
                    ", property=$property',startTime=$startTime" +
                    ",location=${location})"
        }

    }

    /**
     * Its public vars are assigned from outside and are not part of any subclass's equals, so two
     * equal text stickers can hold different text or enabled states.
     */
    sealed class TextSticker: StickerItem {
        override val startTime = System.currentTimeMillis().toString()
        /**
         * Set by the render once the sticker's text has an audit id; empty until then. Kotlin
         * callers read it either as the property or through getAuditId.
         */
        @get:JvmName("auditIdValue")
        var auditId: String = ""

        fun getAuditId(): String = auditId

        /**
         * Reads the mutable mEnabled flag, which is true at construction, so a text sticker can be
         * switched off without being recreated.
         */
        override fun isEnabled(): Boolean = mEnabled

        var textStickerItem: TextStickerItem? = null

        var stickerText = ""

        var mEnabled: Boolean = true
        var mEdited = false

        data class CommonTextSticker(
            override val effectId: Int,
            override val name: String,
            private val localDir: String,
            val property: TextProperty
        ) : TextSticker() {

            override fun getLocalDir(): String = localDir

            /**
             * Wraps the constructor property in a StateFlow; toString prints the flow's current
             * value rather than the property parameter.
             */
            val propertyFlow = MutableStateFlow(property)

            internal var location = StickerLocation()

            override fun getLocation(): StickerLocation = location

            var fileName : String = ""

            var textLimit : Int= 10

            /**
             * Joins localDir and fileName with the platform separator; while fileName is still
             * empty, a localDir of "/x" yields "/x/" on Unix-style systems.
             */
            fun getLocalFilePath() : String = localDir + File.separator + fileName

            /**
             * Overridden so the log line includes body state that the generated data-class
             * toString would leave out: stickerText, auditId, startTime, location and
             * textStickerItem.
             */
            override fun toString(): String {
                return "CommonTextSticker(effectId=$effectId, name='$name', localDir='$localDir' " +
                        ", property=${propertyFlow.value} " +
                        ", stickerText=$stickerText " +
                        ", auditId=$auditId" +
                        ", startTime=$startTime" +
                        ",location=$location" +
                        ", textStickerItem=$textStickerItem)"
            }

        }

        /**
         * 支持文字颜色的文本贴纸
         */
        data class ColorTextSticker(
            override val effectId: Int,
            override val name: String,
            private val localDir: String
        ) : TextSticker() {

            internal var location = StickerLocation()

            override fun getLocalDir(): String = localDir

            override fun getLocation(): StickerLocation = location

            var fileName : String = ""

            var textLimit : Int= 10

            /**
             * Seeded with a TextProperty built from two zero floats and this sticker's effectId,
             * because this variant takes no property argument.
             */
            val propertyFlow = MutableStateFlow(TextProperty(0f,0f,effectId))

            /**
             * Stays null until a color is chosen; colorList, the colours the sticker offers,
             * likewise stays null until assigned.
             */
            var textColor: StickerTextColor? = null

            var colorList: List<StickerTextColor>? = null

            override fun toString(): String {
                return "ColorTextSticker(effectId=$effectId, " +
                        "name='$name', " +
                        "localDir='$localDir', " +
                        "stickerText=$stickerText, " +
                        " auditId=$auditId" +
                        ",startTime=" + startTime +
                        ", location=$location" +
                        ", textStickerItem=$textStickerItem)"
            }

        }

        data class MultiTextSticker(
            override val effectId: Int,
            override val name: String,
            private val localDir: String,
            val textItemFirst: MultiTextItem,
            val textItemSecond: MultiTextItem
        ) : TextSticker() {

            override fun getLocalDir(): String = localDir

            internal var location = StickerLocation()

            override fun getLocation(): StickerLocation = location

            var textLimit: Int = 10

            var textColor: StickerTextColor? = null

            var textItems :ArrayList<StickerTextColor>? = null

            /**
             * Takes the sticker directory's uiinfo.conf: a non-zero textLimitCount becomes
             * textLimit, and the textColors entries that have both colours become textItems; the
             * one marked default also becomes textColor.
             */
            fun applyUnionConfig(json: JSONObject) {
                json.optInt("textLimitCount").takeIf { it != 0 }?.let { textLimit = it }
                val array = json.optJSONArray("textColors") ?: return
                val items = ArrayList<StickerTextColor>()
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    val outline = item.optString("outline").trim()
                    val text = item.optString("text").trim()
                    if (outline.isEmpty() || text.isEmpty()) continue
                    val default = item.optBoolean("default", false)
                    items.add(StickerTextColor(outline, text).apply { isDefault = default })
                    if (default) textColor = StickerTextColor(outline, text)
                }
                textItems = items
            }

            /**
             * Prints both MultiTextItem values but neither textColor nor textItems.
             */
            override fun toString(): String {
                return "MultiTextSticker(effectId=$effectId, " +
                        "name='$name', " +
                        "localDir='$localDir' " +
                        ", location=$location " +
                        ", auditId=" + auditId +
                        ",startTime=" + startTime +
                        ",textItemFirst=" + textItemFirst +
                        ",textItemSecond=" + textItemSecond +
                        ")"
            }
        }

    }


}
