/*
 * Drives a text-sticker effect. Text and colours go to the effect's text filter (its
 * TrackTextFilter) through the base filter setters, which also keep them for saveParamState;
 * position and scale live in a 4x4 matrix sent with the engine's setFloatArray. Calls made while
 * no effect exists are queued and run once the effect is created, before it is applied;
 * createEffect and saveInstanceState discard them. restoreParamState sends the matrix again.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.ITextStickerRender

internal class TextStickerRenderImpl(
    name: String,
    effectProducer: VideoEffectProducer
) : RenderEffectImpl(name, effectProducer), ITextStickerRender {

    /**
     * Each entry calls the public method again, so on replay it re-checks released and effectInfo.
     */
    private val pendingTasks = MethodPendingHandler()

    /**
     * Identity matrix. Only the scale (elements 0 and 5) and the x and y translation (elements 12
     * and 13, column-major) ever change, and destroyEffect does not reset them.
     */
    @JvmField
    val transformMatrix = floatArrayOf(
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f
    )

    override fun getLogTag(): String = "$TAG@$instanceId[$renderName]"

    override fun saveInstanceState(token: Long) {
        super.saveInstanceState(token)
        pendingTasks.clear()
    }

    override fun restoreParamState(paramDataInfoList: List<ParamSnapshot>?) {
        super.restoreParamState(paramDataInfoList)
        // Resends the matrix after the base restore so the sticker keeps its position; this is
        // skipped when there is no effect.
        effectInfo?.let { engine.setFloatArray(it, transformMatrix) }
    }

    override fun createEffect(effectFile: EffectFile, callback: EffectResultHandler?) {
        // Cleared first so updates queued for an earlier effect are not replayed on the new one.
        pendingTasks.clear()
        super.createEffect(effectFile, callback)
    }

    override fun onEffectCreated(effectInfo: EffectInfo?) {
        super.onEffectCreated(effectInfo)
        if (effectInfo == null) return
        pendingTasks.runAll()
        engine.applyEffect(effectInfo)
    }

    override fun updateTextSticker(text: String, color: String, outlineColor: String) {
        if (released) return
        val info = effectInfo ?: run {
            pendingTasks.enqueue("updateTextSticker") { updateTextSticker(text, color, outlineColor) }
            return
        }
        postToRenderThread(buildLogTag("updateTextSticker", text, color, outlineColor)) {
            val filterIndex = textFilterIndex(info)
            if (filterIndex == null) {
                Logs.error(getLogTag(), "updateTextSticker: ignore, not found text filter")
                return@postToRenderThread
            }
            setFilterStringParam(filterIndex, TEXT, text, null)
            // A colour without a leading # (callers pass "" for the effect's own colours) leaves
            // the previous one in place.
            if (color.startsWith("#")) setFilterColorParam(filterIndex, COLOR, color, null)
            if (outlineColor.startsWith("#")) setFilterColorParam(filterIndex, OUTLINE_COLOR, outlineColor, null)
        }
    }

    override fun updateTextStickerPosition(x: Float, y: Float) {
        if (released) return
        val info = effectInfo ?: run {
            pendingTasks.enqueue("updateTextStickerPosition") { updateTextStickerPosition(x, y) }
            return
        }
        postToRenderThread(buildLogTag("updateTextStickerPosition", x, y)) {
            // For example, (0.3, -0.2) sets only these two slots and the whole matrix is sent.
            transformMatrix[12] = x
            transformMatrix[13] = y
            engine.setFloatArray(info, transformMatrix)
        }
    }

    override fun updateTextStickerScaleRatio(scaleRatio: Float) {
        if (released) return
        val info = effectInfo ?: run {
            pendingTasks.enqueue("updateTextStickerScaleRatio") { updateTextStickerScaleRatio(scaleRatio) }
            return
        }
        postToRenderThread(buildLogTag("updateTextStickerScaleRatio", scaleRatio)) {
            transformMatrix[0] = scaleRatio
            transformMatrix[5] = scaleRatio
            engine.setFloatArray(info, transformMatrix)
        }
    }

    /** The first filter of the loaded effect whose engine subtype is the text filter. */
    private fun textFilterIndex(info: EffectInfo): Int? {
        val effect = EffectUtil.getEffect(info.effectId) ?: return null
        return info.filterList.firstOrNull {
            EffectUtil.getFilterSubType(effect, it.filterIndex) == TEXT_FILTER
        }?.filterIndex
    }

    companion object {
        private const val TAG = "TextStickerRenderImpl"
        private const val TEXT_FILTER = "TrackTextFilter"
        private const val TEXT = "Text"
        private const val COLOR = "Color"
        private const val OUTLINE_COLOR = "OutlineColor"
    }
}
