/*
 * Render-thread task of a RenderEffectImpl. Kinds 0 and 2 (setEffectCompatParameter and its V2)
 * send the JSON compat parameter to the engine for the current effect, if one exists; kind 1
 * hands a message received from the effect to the renderer's event handler.
 */
package unnamed

class CompatParamTask(
    private val render: RenderEffectImpl,
    private val value: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> render.eventHandler?.onEffectMessage(value)
            else -> render.effectInfo?.let { render.engine.sendCompatParameter(value, it) }
        }
    }
}
