package tv.athena.live.videoeffect.api.callback

import com.orangefilterpub.OrangeFilter

/**
 * Follows one drawn effect: its draw results, the frame data it saw and orientation changes.
 */
interface IDrawEffectListener {
    fun onDrawResult(result: Int)

    fun onOfpFrameData(data: OrangeFilter.OFP_FrameData)

    fun onDrawDirectionChanged(width: Int, height: Int)

    /** Name of the render this effect belongs to; the engine logs it with the draw order. */
    fun getRenderName(): String

    /** Position of the render in the draw order. */
    fun getRenderIndex(): Int
}
