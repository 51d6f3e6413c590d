/*
 * Render-thread step of RenderEffectImpl.setMixedParam(config, value): applies one mixing volume
 * to every parameter of the given mixed config, the way EffectTask does for the effect's own
 * config: each value is ((defValue - min) / def) * volume + min, capped at max, set through the
 * engine and recorded in the effect info and cache. Without an effect the callback receives false;
 * otherwise true, also for an empty config. kind 1 is the render-effect path, the only one built.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

class MixedParamTask(
    private val owner: RenderEffectImpl,
    private val config: EffectInfo.MixedConfig,
    private val callback: FilterCallback?,
    private val volume: Float,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val effectInfo = owner.effectInfo
        if (effectInfo == null) {
            Logs.error(owner.getLogTag(), "setMixedParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        val applied = StringBuilder()
        for (param in config.mixedParams) {
            val min = param.minValue
            val value = ((param.defValue - min) / param.def * volume + min).coerceAtMost(param.maxValue)
            owner.engine.setFloatParam(effectInfo, param.filterIndex, param.paramName, value)
            RenderEffectImpl.updateFloatParam(effectInfo, param.filterIndex, param.paramName, value)
            applied.append(", ").append(param.paramName).append('=').append(value)
        }
        Logs.info(owner.getLogTag(), "setMixedParam: [$applied]")
        callback?.onResult(true)
    }
}
