/*
 * Base for frame processors bound to a VideoEffectProducer; format joins values with underscores
 * through the producer's renderer.
 */
package unnamed

import com.orangefilterpub.OrangeFilter

abstract class FilterProcessor(val queue: VideoEffectProducer) {
    abstract fun processFrame(frame: OrangeFilter.OFP_FrameData)
    abstract fun getFrameCount(): Int
    
    fun format(vararg strings: Any): String {
        return GlHandler.joinWithUnderscore(*strings)
    }
}
