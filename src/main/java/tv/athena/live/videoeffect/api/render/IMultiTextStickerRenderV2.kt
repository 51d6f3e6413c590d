package tv.athena.live.videoeffect.api.render

/**
 * A multi-text sticker render whose text items the user can move; the engine reports each item's
 * new place to the item change listener.
 */
interface IMultiTextStickerRenderV2 : IVideoEffectRender {
    fun updateMultiTextSticker(texts: Array<String>, rgbColors: Array<String>, rgbOutlineColors: Array<String>)

    fun updateTextStickerPosition(posX: Float, posY: Float)

    fun updateAlpha(alpha: Float)

    /** Asks the engine to report the items' current places. */
    fun callbackMsg()

    fun setOnTextItemChangeListener(listener: OfMultiItemChangeListener?)

    fun setPreviewSize(width: Int, height: Int)

    interface OfMultiItemChangeListener {
        fun onItemChanged(item: ItemInfo?)
    }

    /**
     * One text item as the engine reports it: its type, filter index and normalized bounds.
     */
    class ItemInfo {
        var type: String? = null
        var index: Int = 0
        var x: Double = 0.0
        var y: Double = 0.0
        var width: Double = 0.0
        var height: Double = 0.0

        override fun toString(): String = "ItemInfo(type=$type, index=$index, x=$x, y=$y, width=$width, height=$height)"
    }
}
