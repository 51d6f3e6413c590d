/*
 * Events of an IMultiVideoEffectRender, each tagged with the id of the render it came from.
 * EventHandlerAdapter forwards every inner render's RenderCallback events here; like
 * RenderCallback, every method does nothing unless overridden.
 */
package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectInfo

interface EventHandler {
    fun onMessage(renderId: String, data: String) {}

    fun onDrawResultChanged(renderId: String, resultCode: Int, effectInfo: EffectInfo) {}

    fun onVideoEffectRebuild(renderId: String, effectInfo: EffectInfo) {}

    fun onEvent(renderId: String, tag: String?) {}
}
