/*
 * Installed on each render a multi-effect render creates: forwards that render's callbacks to the
 * multi render's current EventHandler, tagged with the render id. The handler is read at each
 * event, so a handler set or cleared later takes effect at once.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.MultiVideoEffectRenderImpl

class EventHandlerAdapter(
    private val owner: MultiVideoEffectRenderImpl,
    private val renderId: String
) : RenderCallback() {
    override fun onMessage(data: String) {
        owner.eventHandler?.onMessage(renderId, data)
    }

    override fun onDrawResultChanged(resultCode: Int, effectInfo: EffectInfo) {
        owner.eventHandler?.onDrawResultChanged(renderId, resultCode, effectInfo)
    }

    override fun onVideoEffectRebuild(effectInfo: EffectInfo) {
        owner.eventHandler?.onVideoEffectRebuild(renderId, effectInfo)
    }

    override fun onEvent(tag: String?) {
        owner.eventHandler?.onEvent(renderId, tag)
    }
}
