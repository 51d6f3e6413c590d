/*
 * Passes effect results on to an optional wrapped handler, and adjusts the renderer when asked
 * for the filter list.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

internal class EffectResultForwarder(
    private val callback: EffectResultHandler?,
    private val processor: DynamicStickerRenderImpl
) : EffectResultHandler() {
    override fun getFilterList(result: EffectInfo): List<String> {
        callback?.onResult(result)
        // When the default location is hidden, a found frame-stamp filter is made transparent. An
        // index below zero means there is none.
        if (!processor.mIsDisplayDefault) {
            val index = processor.findFrameStampFilterIndex()
            if (index >= 0) {
                processor.setAlpha(0f, index)
            }
        }
        return emptyList()
    }

    override fun onResult(result: Any?) {
        callback?.onResult(result)
    }

}
