/*
 * Render-thread step of RenderEffectImpl.setFilterColorParam and setFilterStringParam. A colour
 * ("#aarrggbb" or "#rrggbb") goes to the engine as four floats (r, g, b, a in 0..1); a string goes
 * as it is. effectInfo is read when the task runs, so without an effect nothing is set and the
 * callback receives false. An accepted value is also recorded in the effect info and the
 * parameter cache under its original form.
 */
package unnamed

class EffectParamTask private constructor(
    private val owner: RenderEffectImpl,
    private val filterIndex: Int,
    private val paramName: String,
    private val value: String,
    private val isColor: Boolean,
    private val callback: FilterCallback?,
) : Runnable {

    /** A colour parameter. */
    constructor(owner: RenderEffectImpl, colorString: String, filterIndex: Int, paramName: String, callback: FilterCallback?) :
        this(owner, filterIndex, paramName, colorString, true, callback)

    /** A string parameter. */
    constructor(owner: RenderEffectImpl, filterIndex: Int, paramName: String, value: String, callback: FilterCallback?) :
        this(owner, filterIndex, paramName, value, false, callback)

    override fun run() {
        val effectInfo = owner.effectInfo
        if (effectInfo == null) {
            Logs.error(owner.getLogTag(), "${if (isColor) "setFilterColorParam" else "setFilterStringParam"}: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        val accepted = if (isColor) {
            owner.engine.setFloatArrayParam(effectInfo, filterIndex, paramName, owner.parseColorToFloats(value))
        } else {
            owner.engine.setStringParam(filterIndex, paramName, value, effectInfo)
        }
        if (accepted) {
            RenderEffectImpl.updateObjectParam(effectInfo, filterIndex, paramName, value)
        }
        callback?.onResult(accepted)
    }
}
