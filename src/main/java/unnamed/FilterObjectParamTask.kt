/*
 * Render-thread step of RenderEffectImpl.setFilterParamsV2 for colour parameters (type 4): the
 * value must be a colour string, which goes to the engine as four floats and is recorded in the
 * effect info and the parameter cache. Any other value, or no effect, gives callback(false).
 * kind 1 is the render-effect path, the only one built.
 */
package unnamed

class FilterObjectParamTask(
    private val owner: RenderEffectImpl,
    private val value: Any,
    private val filterIndex: Int,
    private val paramName: String,
    private val callback: FilterCallback?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val effectInfo = owner.effectInfo
        if (effectInfo == null) {
            Logs.error(owner.getLogTag(), "setFilterColorParamV2: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        val color = value as? String
        if (color == null) {
            callback?.onResult(false)
            Logs.error(owner.getLogTag(), "setFilterColorParamV2: error, not support paramName=$paramName value=$value")
            return
        }
        val accepted = owner.engine.setFloatArrayParam(effectInfo, filterIndex, paramName, owner.parseColorToFloats(color))
        if (accepted) {
            RenderEffectImpl.updateObjectParam(effectInfo, filterIndex, paramName, value)
        }
        callback?.onResult(accepted)
    }
}
