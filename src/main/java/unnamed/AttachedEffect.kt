/*
 * An effect in the render list: its render order, the native effect and the listener that gets
 * its draw results.
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener

class AttachedEffect(
    val renderIndex: Int,
    val effect: OrangeFilter.OFP_Effect,
    val listener: IDrawEffectListener?
)
