/*
 * Receives the events of the renders held by a multi-effect render, each tagged with the id of
 * the render it came from. Every callback does nothing unless overridden.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

abstract class EventHandler {
    open fun onMessage(renderId: String, data: String) {}

    open fun onDrawResultChanged(renderId: String, resultCode: Int, effectInfo: EffectInfo) {}

    open fun onVideoEffectRebuild(renderId: String, effectInfo: EffectInfo) {}

    open fun onEvent(renderId: String, tag: String?) {}
}
