/*
 * Render-thread step of RenderEffectImpl.setFilterParam: sets one float parameter of the effect
 * through the engine and, when the engine accepts it, records the value in the effect info and the
 * parameter cache. The callback receives whether the engine accepted it. kind 1 is the
 * render-effect path, the only one built.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

class FilterFloatParamTask(
    private val owner: RenderEffectImpl,
    private val effectInfo: EffectInfo,
    private val filterIndex: Int,
    private val paramName: String,
    private val value: Float,
    private val callback: FilterCallback?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val accepted = owner.engine.setFloatParam(effectInfo, filterIndex, paramName, value)
        if (accepted) {
            RenderEffectImpl.updateFloatParam(effectInfo, filterIndex, paramName, value)
        } else {
            Logs.error(owner.getLogTag(), "setFilterParam: failed, filterIndex=$filterIndex, paramName=$paramName, value=$value")
        }
        callback?.onResult(accepted)
    }
}
