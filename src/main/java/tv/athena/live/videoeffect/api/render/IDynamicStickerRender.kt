package tv.athena.live.videoeffect.api.render

/**
 * A sticker render whose sticker can be placed on the preview and reports its own size.
 */
interface IDynamicStickerRender : IVideoEffectRender {
    fun getOriginEffectSize(): Pair<Float, Float>

    fun getOriginOffset(normalizeX: Float, normalizeY: Float, previewWidth: Float, previewHeight: Float): Pair<Float, Float>

    fun setDisplayStickerDefaultLocation(displayDefault: Boolean)

    fun setForceLocationMode(mode: Int)

    fun setOnStickerSizeCallback(callback: IStickerSizeCallback?)

    fun setPreviewSize(previewWidth: Int, previewHeight: Int)

    fun updateStickerOffset(offsetX: Float, offsetY: Float)

    fun updateStickerPosition(normalizeX: Float, normalizeY: Float)

    interface IStickerSizeCallback {
        fun onStickerSize(w: Int, h: Int)
    }
}
