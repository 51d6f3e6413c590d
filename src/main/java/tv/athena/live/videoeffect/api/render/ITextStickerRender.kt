/*
 * Sets one sticker's text, its text and outline colours given as strings, its position and its
 * scale.
 */
package tv.athena.live.videoeffect.api.render

/**
 * A single-line text sticker render.
 */
interface ITextStickerRender : IVideoEffectRender {
    fun updateTextSticker(text: String, color: String, outlineColor: String)

    fun updateTextStickerPosition(x: Float, y: Float)

    fun updateTextStickerScaleRatio(scaleRatio: Float)
}
