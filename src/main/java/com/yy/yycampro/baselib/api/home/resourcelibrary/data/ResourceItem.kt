/*
 * Models the entries of a resource library as a serializable sealed hierarchy with image, audio,
 * video, widget and text subtypes. Every subtype carries an id, an optional PlayInfo and the same
 * set of mutable geometry fields, which callers fill in when placing an item and clear again
 * through resetSize. Because the base class is sealed and marked serializable,
 * kotlinx.serialization can encode any subtype polymorphically and rebuild the right subclass on
 * decode. Each subtype replaces the generated data-class equality with one keyed mainly on id, so
 * an item's current layout never affects whether two items compare equal.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

import kotlinx.serialization.Serializable

@Serializable
sealed class ResourceItem {

    /**
     * These size fields are declared abstract here and overridden as constructor properties in
     * every subtype, so the serialized values live in each subclass.
     */
    abstract var w: Int
    abstract var h: Int

    abstract var x: Int
    abstract var y: Int

    /**
     * The fields r, x1 and y1 and the parent dimensions default to 0 in every subtype and are
     * cleared together with size and position.
     */
    abstract var r: Int
    abstract var x1: Int
    abstract var y1: Int
    abstract var parentW: Int
    abstract var parentH: Int

    /**
     * The id is read-only and is the only input to every subtype's hashCode.
     */
    abstract val id: Long

    /**
     * This is nullable, and each subtype's default builds a new PlayInfo for every constructed
     * item.
     */
    abstract var playInfo: PlayInfo?

    fun resetSize() {
        // Zeroes every geometry field but leaves id, playInfo and the subtype's own content
        // untouched, so an item can be laid out again from a blank state. For example, an item at
        // w=200, h=100, x=10 ends with all three at 0.
        w = 0
        h = 0
        x = 0
        y = 0
        r = 0

        x1 = 0
        y1 = 0

        parentW = 0
        parentH = 0
    }

    @Serializable
    data class ImageItem(
            val path: String, //本地存储或存储的网络地址
            val isGif: Boolean = false,
            override val id: Long,
            override var w: Int = 0,
            override var h: Int = 0,
            override var x: Int = 0,
            override var y: Int = 0,
            override var r: Int = 0,
            override var x1: Int = 0,
            override var y1: Int = 0,
            override var parentW: Int = 0,
            override var parentH: Int = 0,
            override var playInfo: PlayInfo? = PlayInfo(),
    ) : ResourceItem() {
        /**
         * Two images are equal when their id matches, so the same path under a different id does
         * not count as equal. All other fields, including geometry, are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageItem) return false
            return id == other.id
        }

        /**
         * The hash is built from id alone.
         */
        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    @Serializable
    data class AudioItem(
            val path: String,//本地存储或存储的网络地址
            val name: String, //名字
            val category: String,//分类名称
            val categoryId: Long,//分类id
            val duration: Long,
            override val id: Long,
            override var w: Int = 0,
            override var h: Int = 0,
            override var x: Int = 0,
            override var y: Int = 0,
            override var r: Int = 0,
            override var x1: Int = 0,
            override var y1: Int = 0,
            override var parentW: Int = 0,
            override var parentH: Int = 0,
            override var playInfo: PlayInfo? = PlayInfo(),
    ) : ResourceItem() {
        /**
         * Audio items compare by id only, so differing path, name, category or duration does not
         * make them unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AudioItem) return false
            return id == other.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    @Serializable
    data class VideoItem(
            val path: String,//本地存储或存储的网络地址
            override val id: Long,
            var duration: Long = 0,
            val coverPath: String? = null,
            override var w: Int = 0,
            override var h: Int = 0,
            override var x: Int = 0,
            override var y: Int = 0,
            override var r: Int = 0,
            override var x1: Int = 0,
            override var y1: Int = 0,
            override var parentW: Int = 0,
            override var parentH: Int = 0,
            override var playInfo: PlayInfo? = PlayInfo(),
    ) : ResourceItem() {
        /**
         * This follows the same id rule as ImageItem, and path, duration and coverPath are
         * ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoItem) return false
            return id == other.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    @Serializable
    data class WidgetItem(
            var url: String,
            var name: String,
            var icon: String,
            val type: String,
            var settingUrl: String,
            var displayMode: Int = 1,
            override val id: Long,
            var overlayInfo: String? = null,
            var skinId: String? = null,
            var urlMap: String? = null,
            override var w: Int = 0,
            override var h: Int = 0,
            override var x: Int = 0,
            override var y: Int = 0,
            override var r: Int = 0,
            override var x1: Int = 0,
            override var y1: Int = 0,
            override var parentW: Int = 0,
            override var parentH: Int = 0,

            override var playInfo: PlayInfo? = PlayInfo(),
            var webZoomScale: Float? = null, //缩放比例
    ) : ResourceItem() {
        /**
         * Widgets match on id alone, so edits to url, name, the overlay fields or webZoomScale
         * never change equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WidgetItem) return false
            return id == other.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    @Serializable
    data class TextItem(
            var content: String,
            var path: String,
            var textSize: Float,
            var color: Int,
            override val id: Long,
            override var w: Int = 0,
            override var h: Int = 0,
            override var x: Int = 0,
            override var y: Int = 0,
            override var r: Int = 0,
            override var x1: Int = 0,
            override var y1: Int = 0,
            override var parentW: Int = 0,
            override var parentH: Int = 0,
            override var playInfo: PlayInfo? = PlayInfo(),
    ) : ResourceItem() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // This requires the exact runtime class TextItem rather than an is-check. A null
            // argument also fails here, because its javaClass is null, which makes the cast on the
            // next line always succeed.
            if (other?.javaClass != TextItem::class.java) return false
            return id == (other as TextItem).id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }
}
