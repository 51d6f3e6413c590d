/*
 * Drives a text-sticker effect: text, colors, position and scale are pushed to the engine on the
 * render thread, or queued while no effect exists. Queued calls run in onEffectInfoChanged before
 * the effect is applied, and createEffect and trySaveInstanceState discard them. Applied values
 * are kept as snapshots for onSaveParamState. The position lives in a 4x4 matrix that
 * onRestoreParamState sends again.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.ITextStickerRender

internal class TextStickerRenderImpl(
    name: String,
    effectProducer: IVideoEffectProducer
) : RenderEffectImpl(name, effectProducer), ITextStickerRender {

    /**
     * Each entry calls the public method again, so on replay it re-checks released and effectInfo.
     */
    private val pendingTasks = PendingQueue()

    /**
     * Snapshots of the last applied text values, set on the render thread. They are null before
     * the first update and after destroyEffect, so in those states nothing is saved.
     */
    private var mText: ParamSnapshot? = null
    private var mColor: ParamSnapshot? = null
    private var mOutlineColor: ParamSnapshot? = null

    /**
     * Identity matrix. Only elements 12 and 13, the x and y translation in column-major order,
     * ever change, and destroyEffect does not reset them.
     */
    private val transformMatrix = floatArrayOf(
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f
    )

    override val logTag: String
        get() = "$TAG@$instanceId[$renderName]"

    override fun trySaveInstanceState(instanceId: Long) {
        super.trySaveInstanceState(instanceId)
        pendingTasks.clear()
    }

    override fun onSaveParamState(): ArrayList<ParamSnapshot> {
        return super.onSaveParamState().apply {
            Logs.info(TAG, "onSaveParamState: mText=$mText, mColor=$mColor, mOutlineColor=$mOutlineColor")
            mText?.let { add(it) }
            mColor?.let { add(it) }
            mOutlineColor?.let { add(it) }
        }
    }

    override fun onRestoreParamState(paramList: List<ParamSnapshot>) {
        super.onRestoreParamState(paramList)
        // Resends the matrix after the base restore so the sticker keeps its position; this is
        // skipped when there is no effect.
        effectInfo?.let {
            engine.setFloatArray(it, transformMatrix)
        }
    }

    override fun createEffect(effectFile: EffectFile, handler: EffectResultHandler?) {
        // Cleared first so updates queued for an earlier effect are not replayed on the new one.
        pendingTasks.clear()
        super.createEffect(effectFile, handler)
    }

    override fun destroyEffect() {
        super.destroyEffect()
        mText = null
        mColor = null
        mOutlineColor = null
    }

    override fun onEffectInfoChanged(effectInfo: EffectInfo) {
        pendingTasks.runAll()
        engine.applyEffect(effectInfo)
    }

    override fun updateTextSticker(text: String, color: String, outlineColor: String) {
        if (released) return
        // The posted block captures this local, so it targets the effect seen now even if the
        // property changes before the block runs.
        val effectInfo = effectInfo
        if (effectInfo == null) {
            val task = { updateTextSticker(text, color, outlineColor) }
            pendingTasks.enqueue("updateTextSticker", task)
            return
        }
        postToRenderThread(buildLogTag("updateTextSticker", text, color, outlineColor)) {
            if (BuildConfig.DEBUG) {
                Logs.v(TAG, "updateTextSticker, text=$text, color=$color, outlineColor=$outlineColor")
            }
            engine.setStringValue(effectInfo, EffectParam.TEXT, text)
            engine.setStringValue(effectInfo, EffectParam.COLOR, color)
            engine.setStringValue(effectInfo, EffectParam.OUTLINE_COLOR, outlineColor)

            // Each snapshot holds a lambda that re-applies the same value to the same effectInfo.
            mText = SnapshotParam(EffectConfig.Param.TEXT, text) { engine.setStringValue(effectInfo, EffectParam.TEXT, text) }
            mColor = SnapshotParam(EffectConfig.Param.COLOR, color) { engine.setStringValue(effectInfo, EffectParam.COLOR, color) }
            mOutlineColor =
                SnapshotParam(EffectConfig.Param.OUTLINE_COLOR, outlineColor) { engine.setStringValue(effectInfo, EffectParam.OUTLINE_COLOR, outlineColor) }
        }
    }

    override fun updateTextStickerPosition(x: Float, y: Float) {
        if (released) return
        val effectInfo = effectInfo
        if (effectInfo == null) {
            val task = { updateTextStickerPosition(x, y) }
            pendingTasks.enqueue("updateTextStickerPosition", task)
            return
        }
        postToRenderThread(buildLogTag("updateTextStickerPosition", x, y)) {
            if (BuildConfig.DEBUG) {
                Logs.v(TAG, "updateTextStickerPosition, translateX=$x, translateY=$y")
            }
            // For example, (0.3, -0.2) sets only these two slots; the diagonal stays 1 and the
            // whole matrix is sent.
            transformMatrix[12] = x
            transformMatrix[13] = y
            engine.setFloatArray(effectInfo, transformMatrix)

            // Created on first use. If another type already sits under this key, the cast yields
            // null and nothing is stored.
            val effectParam = mEffectParamMap.getOrPut(EffectConfig.Param.POSITION) {
                SnapshotParamTransform(EffectConfig.Param.POSITION)
            }
            (effectParam as? SnapshotParamTransform)?.translate = floatArrayOf(x, y, 0f)
        }
    }

    override fun updateTextStickerScaleRatio(scaleRatio: Float) {
        if (released) return
        val effectInfo = effectInfo
        if (effectInfo == null) {
            val task = { updateTextStickerScaleRatio(scaleRatio) }
            pendingTasks.enqueue("updateTextStickerScaleRatio", task)
            return
        }
        postToRenderThread(buildLogTag("updateTextStickerScaleRatio", scaleRatio)) {
            if (BuildConfig.DEBUG) {
                Logs.v(TAG, "updateTextStickerScaleRatio, scaleRatio=$scaleRatio")
            }
            engine.setFloatValue(effectInfo, EffectParam.TEXT_STICKER_TRANSFORM_RATIO, scaleRatio)

            val effectParam = mEffectParamMap.getOrPut(EffectConfig.Param.TEXT_STICKER_TRANSFORM_RATIO) {
                SnapshotParamTransform(EffectConfig.Param.TEXT_STICKER_TRANSFORM_RATIO)
            }
            (effectParam as? SnapshotParamTransform)?.scaleRatio = floatArrayOf(scaleRatio, 0f, 0f)
        }
    }

    companion object {
        private const val TAG = "TextStickerRenderImpl"
    }
}
