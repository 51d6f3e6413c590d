/*
 * The draw listener a RenderEffectImpl attaches to its effect. A draw result that differs from the
 * previous one goes to the renderer's event handler as onDrawResultChanged; a change of draw
 * direction goes to the renderer itself. Frame data is not used by the renderer. The engine
 * orders and logs attached effects by the renderer's name and render index.
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener

class CallbackHelper(private val render: RenderEffectImpl, private val kind: Int) : IDrawEffectListener {
    @Volatile
    private var lastResult: Int? = null

    override fun onDrawResult(result: Int) {
        if (lastResult == result) return
        lastResult = result
        val effectInfo = render.effectInfo ?: return
        render.eventHandler?.onDrawResultChanged(result, effectInfo)
    }

    override fun onOfpFrameData(data: OrangeFilter.OFP_FrameData) {
    }

    override fun onDrawDirectionChanged(width: Int, height: Int) {
        render.onDrawDirectionChanged(width, height)
    }

    override fun getRenderName(): String = render.renderName

    override fun getRenderIndex(): Int = render.renderParams?.renderIndex ?: 0
}
