package tv.athena.live.videoeffect.api

import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * Creates renders for effects made for older engine versions.
 */
interface IEffectCompat {
    fun createCompatibleDynamicStickerRender(id: String): IVideoEffectRender?
}
