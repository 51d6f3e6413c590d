/*
 * Creates a dynamic sticker render for a sticker id, bound to the given engine, through the
 * compatibility interface.
 */
package unnamed

import tv.athena.live.videoeffect.api.IEffectCompat
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

class EffectCompatImpl(private val engine: VideoEffectProducer) : IEffectCompat {

    override fun createCompatibleDynamicStickerRender(id: String): IVideoEffectRender? {
        // When the engine is already released, no render is built. The call is logged as ignored
        // and returns null.
        if (engine.isReleased()) {
            Logs.i(
                "EffectCompatImpl",
                "createCompatibleDynamicStickerRender: ignore, engine destroy"
            )
            return null
        }
        return OldDynamicStickerRender(id, engine)
    }
}
