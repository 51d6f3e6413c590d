package tv.athena.live.videoeffect.api.render

/**
 * A text sticker render with two lines of text.
 */
interface IMultiTextStickerRender : IVideoEffectRender {
    fun updateMultiTextSticker(firstText: Array<String>, secondText: Array<String>, extensionInfo: Array<String>)

    fun updateTextStickerPosition(positionX: Float, positionY: Float)

    fun updateTextStickerScaleRatio(ratio: Float)

    fun updateAlpha(alpha: Float)
}
