/*
 * Models the rows of an effect list: each variant wraps a ServerEffect, reports a fixed view type
 * from EffectItemTypes and carries its own UI flags such as isSelected, isUsed and downloadState.
 * Header rows (TopicGroupItem, TopicGroupTitleItem) hold only a title and expose
 * EffectDefaults.emptyEffect() as their effect. Selection across a list runs in two steps.
 * clearSelection first resets an item, then applySelection with a key string sets isSelected on
 * the items that match, by effect id or, for topic and beauty items, also by topic name.
 */
package unnamed

import android.graphics.drawable.Drawable
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType

/**
 * 播放特效数据模型
 */
interface EffectListItem {
    val effect: ServerEffect
    val itemType: Int
    /**
     * True for the two header types, TOPIC_GROUP (1) and TOPIC_EFFECT (5), which TopicGroupItem
     * and TopicGroupTitleItem return; every effect row gives false.
     */
    fun isGroupItem(): Boolean {
        return itemType == EffectItemTypes.TOPIC_GROUP || itemType == EffectItemTypes.TOPIC_EFFECT
    }
    fun clearSelection()
    fun applySelection(selectionKey: String)

    /**
     * 脸部挂件
     */
    open class FaceEffectItem(
        override val effect: ServerEffect
    ) : EffectListItem {

        override val itemType: Int
            get() = EffectItemTypes.FACE_EFFECT_ITEM

        /**
         * 是否是本人做的特效
         */
        var isSelf: Boolean = false

        /**
         * 使用中
         */
        var isUsed: Boolean = false
        var isSelected: Boolean = false

        /**
         * 下载状态
         */
        var downloadState: DownLoadType = if (effect.hasDownload) {
            DownLoadType.IsDownLoaded
        } else {
            DownLoadType.UnDownLoad
        }

        override fun clearSelection() {
            isSelected = false
        }

        override fun applySelection(selectionKey: String) {
            // Matches only the decimal id, so an effect with id 42 is selected by the key "42".
            isSelected = (selectionKey == effect.id.toString())
        }

        override fun toString(): String {
            return "FaceEffectItem(effectName: ${effect.name}, isSelf:$isSelf, selfVisible: false,  isUsed:$isUsed, isSelected:$isSelected, downloadState:$downloadState)"
        }
    }

    /**
     * The user's own face row: a face item made from a title alone, with the empty effect renamed
     * to that title.
     */
    class FaceItem(val title: String) : FaceEffectItem(EffectDefaults.emptyEffect().copy(name = title))

    /**
     * A group header row (the skin group, the intelligent-shape group): a title and an icon, never
     * selected.
     */
    class GroupItem(
        val title: String,
        val icon: Drawable?,
        val isSkinGroup: Boolean = false
    ) : EffectListItem {
        override val effect: ServerEffect = EffectDefaults.emptyEffect()

        override val itemType: Int
            get() = EffectItemTypes.TOPIC_GROUP

        override fun clearSelection() {
        }

        override fun applySelection(selectionKey: String) {
        }

        override fun toString(): String = "GroupItem(title=$title, isSkinGroup=$isSkinGroup)"
    }

    /**
     * 一键原型、专题合集标题等信息
     */
    class TopicGroupItem(
        val title: String
    ) : EffectListItem {
        override val effect: ServerEffect
            get() = EffectDefaults.emptyEffect()
        override val itemType: Int
            get() = EffectItemTypes.TOPIC_GROUP

        /**
         * A group header has no selection flag, so both selection calls are no-ops.
         */
        override fun clearSelection() {
        }

        override fun applySelection(selectionKey: String) {
        }

        override fun toString(): String {
            return "TopicGroupItem(title:$title, effectName: ${effect.name})"
        }
    }

    /**
     * 一键原型合集里的特效item
     */
    class TopicEffectItem(
        override val effect: ServerEffect
    ) : EffectListItem {
        override val itemType: Int
            get() = EffectItemTypes.TOPIC_EFFECT_ITEM

        /**
         * 使用中
         */
        var isUsed: Boolean = false

        var isSelected: Boolean = false

        override fun clearSelection() {
            isSelected = false
        }

        override fun applySelection(selectionKey: String) {
            // A key matches either the id or the topic name. A topic-name key therefore selects
            // every item of that topic at once, while an id key selects one.
            isSelected = (selectionKey == effect.id.toString() ||
                    selectionKey == effect.topicName?.toString())
        }

        override fun toString(): String {
            return "TopicEffectItem(effect: $effect, isSelected:$isSelected, isUsed:$isUsed)"
        }
    }

    /**
     * 一键原型合集里的特效item
     */
    class TopicEffectDownloadItem(
        override val effect: ServerEffect
    ) : EffectListItem {
        override val itemType: Int = EffectItemTypes.TOPIC_EFFE
        var isSelected: Boolean = false

        /**
         * 下载状态
         */
        var downloadState: DownLoadType = if (effect.hasDownload) {
            DownLoadType.IsDownLoaded
        } else {
            DownLoadType.UnDownLoad
        }

        override fun clearSelection() {
            isSelected = false
        }

        override fun applySelection(selectionKey: String) {
            isSelected = (selectionKey == effect.id.toString() ||
                    selectionKey == effect.topicName?.toString())
        }

        /**
         * Equality and hash depend only on the wrapped effect. Two items wrapping equal effects
         * compare equal whatever their isSelected or downloadState, which affects contains,
         * indexOf and use as map keys.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TopicEffectDownloadItem) return false

            if (effect != other.effect) return false

            return true
        }

        override fun hashCode(): Int {
            var result = effect.hashCode()
            return result
        }

        override fun toString(): String {
            return "TopicEffectDownloadItem(effectName: ${effect.name}, isSelected:$isSelected, isUsed:false)"
        }
    }

    /**
     * 一键原型合集标题等信息
     */
    class TopicGroupTitleItem(
        val title: String
    ) : EffectListItem {
        override val effect: ServerEffect
            get() = EffectDefaults.emptyEffect()
        override val itemType: Int
            get() = EffectItemTypes.TOPIC_EFFECT

        var isSelected: Boolean = false

        override fun clearSelection() {
            isSelected = false
        }

        /**
         * The key is ignored, so isSelected here is never set by a key and is only ever reset by
         * clearSelection.
         */
        override fun applySelection(selectionKey: String) {
        }

        override fun toString(): String {
            return "TopicGroupTitle(title:$title, effectName: ${effect.name})"
        }
    }

    /**
     * 野生美妆合集里的特效item
     */
    class BeautyEffectItem(
        override val effect: ServerEffect
    ) : EffectListItem {
        override val itemType: Int
            get() = EffectItemTypes.BEAUTY_EFFECT_ITEM

        /**
         * 使用中
         */
        var isUsed: Boolean = false

        var isSelected: Boolean = false

        override fun clearSelection() {
            isSelected = false
        }

        override fun applySelection(selectionKey: String) {
            // Like the topic items, this matches either the id or the topic name.
            isSelected = (selectionKey == effect.id.toString() || selectionKey == effect.topicName?.toString())
        }

        override fun toString(): String {
            return "BeautyEffectItem(effectName: ${effect.name},  isSelected:$isSelected, isUsed:$isUsed)"
        }
    }

    /**
     * 智能造型item
     */
    class IntelligentShapeEffectItem(
        override val effect: ServerEffect
    ) : EffectListItem {
        override val itemType: Int
            get() = EffectItemTypes.TOPIC_SHAPE

        /**
         * 是否选中
         */
        var isSelected: Boolean = false

        /**
         * 下载状态
         */
        var downloadState: DownLoadType = if (effect.hasDownload) {
            DownLoadType.IsDownLoaded
        } else {
            DownLoadType.UnDownLoad
        }

        override fun clearSelection() {
            isSelected = false
        }

        override fun applySelection(selectionKey: String) {
            // Matches by id only, so a topic-name key never selects a shaping item.
            isSelected = (selectionKey == effect.id.toString())
        }

        override fun toString(): String {
            return "IntelligentShapeEffectItem(effectName: ${effect.name},  isSelected:$isSelected)"
        }
    }

    /**
     * View-type codes, each used by one variant. isGroupItem depends on the header values 1 and 5,
     * so renumbering them changes which rows count as groups.
     */
    object EffectItemTypes {
        const val FACE_EFFECT_ITEM = 0      // 脸部挂件
        const val TOPIC_GROUP = 1           // 一键原型、专题合集标题等信息
        const val TOPIC_EFFECT_ITEM = 2     // 一键原型合集里的特效item
        const val BEAUTY_EFFECT_ITEM = 3    // 野生美妆合集里的特效item
        const val TOPIC_EFFE = 4    // 一键原型合集里的特效item
        const val TOPIC_EFFECT = 5 // 一键原型合集标题等信息
        const val TOPIC_SHAPE = 6  // 智能造型
    }

    class EmptyItem
}
