/*
 * Drives an effect that draws several text items, where item i is bound to the filter ETSender
 * followed by i. Update calls post their engine work to the render thread once effectInfo exists.
 * Before that, they are queued and replayed from onEffectInfoChanged, after the effect and an
 * identity camera matrix have been applied. Positions arrive in preview pixels and are converted
 * to normalized device coordinates. Engine messages with msgtype become item-change callbacks, and
 * the text update results are appended to the saved parameter state.
 */
package tv.athena.live.videoeffect.api.render

import android.opengl.Matrix
import android.text.TextUtils
import org.json.JSONObject
import tv.athena.live.videoeffect.api.EffectInfo
import unnamed.EffectFile
import unnamed.EffectResultHandler
import unnamed.Logs
import unnamed.MethodPendingHandler
import unnamed.ParamSnapshot
import unnamed.RenderEffectImpl
import unnamed.VideoEffectProducer

/**
 * 动态文字
 */
internal class MultiTextStickerRenderImplV2(renderName: String, effectEngine: VideoEffectProducer) :
    RenderEffectImpl(renderName, effectEngine), IMultiTextStickerRenderV2 {
    private var itemChangeListener: IMultiTextStickerRenderV2.OfMultiItemChangeListener? = null
    /**
     * These must be set through setPreviewSize before positions are sent, because both NDC
     * conversions divide by them.
     */
    private var previewWidth = 0
    private var previewHeight = 0
    /**
     * Queued calls are dropped when a new effect is created and when instance state is saved, so
     * they never carry over.
     */
    private val pendingActions = MethodPendingHandler()
    override fun getLogTag(): String = "MultiTextStickerRenderImplV2@$instanceId[$renderName]"

    /**
     * Identity 4x4 matrix, sent on every effect change and again after a state restore.
     */
    private val cameraMatrix by lazy {
        FloatArray(16).also {
            Matrix.setIdentityM(it, 0)
        }
    }

    /**
     * Serialized and sent as the COMPAT_PARAM string after each text update and from callbackMsg.
     */
    private val requestMsgBody by lazy { JSONObject() }

    /**
     * Holds one result per text from the latest update; these are cast to ParamSnapshot when state
     * is saved. All three lists are cleared in destroyEffect.
     */
    private val mTexts by lazy { arrayListOf<Any>() }
    private val mColors by lazy { arrayListOf<Any>() }
    private val mOutlineColors by lazy { arrayListOf<Any>() }

    override fun updateAlpha(alpha: Float) {

    }

    override fun callbackMsg() {
        // effectInfo is read when the task runs, so nothing is sent if no effect exists by then. The
        // engine logs a send it has to skip.
        postToRenderThread(buildLogTag("setEffectCompatParameter")) {
            effectInfo?.let { info ->
                engine.sendCompatParameter(requestMsgBody.toString(), info)
            }
        }
    }

    override fun updateTextStickerPosition(posX: Float, posY: Float) {
        if (released) return
        effectInfo?.apply {
            // Only ETSender0 is moved. Example: with a 1080x1920 preview, (270, 480) becomes x
            // -0.5 and y 0.5.
            postToRenderThread(buildLogTag("updateTextStickerPosition", posX, posY)) {
                val filterIndex = senderFilterIndex(this, 0)
                if (filterIndex < 0) {
                    Logs.error(getLogTag(), "updateTextStickerPosition: no ETSender0 filter")
                } else {
                    engine.setFloatParam(this, filterIndex, OfParamName.IMAGE_CENTER_X, translateToNDCX(posX))
                    engine.setFloatParam(this, filterIndex, OfParamName.IMAGE_CENTER_Y, translateToNDCY(posY))
                }
            }
        } ?: pendingActions.enqueue("updateTextStickerPosition") {
            // Replaying re-enters the public method, so the released and effectInfo checks run
            // again.
            updateTextStickerPosition(posX, posY)
        }
    }

    override fun updateMultiTextSticker(
        texts: Array<String>, rgbColors: Array<String>, rgbOutlineColors: Array<String>
    ) {
        if (released) return
        effectInfo?.apply {
            postToRenderThread(buildLogTag("updateMultiTextSticker")) {
                updateMultiTextStickerInner(
                    this, texts, rgbColors, rgbOutlineColors
                )
            }

            // Posted right after the per-filter text task, so the compat JSON follows the new text
            // values.
            postToRenderThread(buildLogTag("setEffectCompatParameter")) {
                effectInfo?.let { info ->
                    engine.sendCompatParameter(requestMsgBody.toString(), info)
                }
            }
        } ?: pendingActions.enqueue("updateMultiTextSticker") {
            updateMultiTextSticker(texts, rgbColors, rgbOutlineColors)
        }
    }

    private fun updateMultiTextStickerInner(
        info: EffectInfo,
        texts: Array<String>,
        rgbColors: Array<String>,
        rgbOutlineColors: Array<String>
    ) {
        // mTexts is cleared first so it only reflects the latest call.
        mTexts.clear()
        texts.forEachIndexed { index, value ->
            val filterIndex = senderFilterIndex(info, index)
            if (filterIndex < 0) {
                Logs.error(getLogTag(), "updateMultiTextSticker: no ETSender$index filter")
                return@forEachIndexed
            }
            // The text goes to the sender's Text parameter and is kept for saveParamState. The
            // engine in this tree has no call that takes the text colors with it, so
            // rgbColors[index] and rgbOutlineColors[index] are not applied.
            engine.setStringParam(filterIndex, OfParamName.PARAM_TEXT_KEY, value, info)
            mTexts.add(ParamSnapshot(filterIndex, OfParamName.PARAM_TEXT_KEY, paramStringValue = value))
        }
    }

    /**
     * Item i is drawn by the effect's filter named ETSender<i>. The engine addresses filters by
     * index, so the i-th filter (in index order) that has a Text parameter is taken as that
     * sender; -1 when the effect has fewer.
     */
    private fun senderFilterIndex(info: EffectInfo, item: Int): Int =
        info.filterListV2
            .filter { filter -> filter.filterParams.any { it.name == OfParamName.PARAM_TEXT_KEY } }
            .sortedBy { it.filterIndex }
            .getOrNull(item)?.filterIndex ?: -1

    override fun onEffectCreated(effectInfo: EffectInfo?) {
        super.onEffectCreated(effectInfo)
        if (effectInfo == null) return
        engine.applyEffect(effectInfo)
        engine.setFloatArray(effectInfo, cameraMatrix)
        // Queued calls are replayed only after the effect and the camera matrix have been applied.
        pendingActions.runAll()
    }

    override fun onReceiveMessage(message: String) {
        super.onReceiveMessage(message)
        if (!TextUtils.isEmpty(message) && itemChangeListener != null) {
            // Only JSON containing msgtype is handled. It also needs type, filterindex and a
            // params object with x, y, w and h. If any is missing, the JSONException is caught and
            // logged with the raw text, and the listener is not called.
            try {
                JSONObject(message).takeIf {
                    it.has("msgtype")
                }?.also {
                    IMultiTextStickerRenderV2.ItemInfo().apply {
                        type = it.getString("type")
                        index = it.getInt("filterindex")
                        it.getJSONObject("params").also { params ->
                            x = params.getDouble("x")
                            y = params.getDouble("y")
                            width = params.getDouble("w")
                            height = params.getDouble("h")
                        }

                        Logs.debug(TAG, "onReceiveOFMessage: $this")
                        itemChangeListener?.onItemChanged(this)
                    }
                }
            } catch (e: Exception) {
                Logs.error(TAG, "onReceiveOFMessage: parse error: $e, \noriJson=$message")
            }
        }
    }


    override fun setOnTextItemChangeListener(listener: IMultiTextStickerRenderV2.OfMultiItemChangeListener?) {
        itemChangeListener = listener
    }

    override fun setPreviewSize(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
    }

    /**
     * 转换为ndc坐标.
     */
    private fun translateToNDCX(x: Float): Float {
        // Maps 0..previewWidth to -1..1; for example, half the width gives 0.
        return (x / previewWidth - 0.5f) * 2f
    }

    private fun translateToNDCY(y: Float): Float {
        // Negated because pixel y grows downward while NDC y grows upward, so y 0 maps to 1.
        return -(y / previewHeight - 0.5f) * 2f
    }

    override fun saveParamState(): ArrayList<ParamSnapshot> =
        super.saveParamState().also { list ->
            Logs.debug(getLogTag(), "onSaveParamState: mTexts=${mTexts}, mColors=${mColors}, mOutlineColors=${mOutlineColors}")
            // An element that is not a ParamSnapshot makes the cast throw ClassCastException.
            for (item in mTexts) list.add(item as ParamSnapshot)
            for (item in mColors) list.add(item as ParamSnapshot)
            for (item in mOutlineColors) list.add(item as ParamSnapshot)
        }

    override fun restoreParamState(params: List<ParamSnapshot>?) {
        super.restoreParamState(params)
        // The camera matrix is re-sent after the inherited restore, and only when an effect is
        // present.
        effectInfo?.also { info ->
            engine.setFloatArray(info, cameraMatrix)
        }
    }

    override fun saveInstanceState(token: Long) {
        super.saveInstanceState(token)
        pendingActions.clear()
    }

    override fun createEffect(effectFile: EffectFile, effectProcessStatus: EffectResultHandler?) {
        // Clearing first stops calls queued for an earlier effect from being replayed on the new
        // one.
        pendingActions.clear()
        super.createEffect(effectFile, effectProcessStatus)
    }

    override fun destroyEffect() {
        super.destroyEffect()
        // Dropping the recorded results stops a later saveParamState from reporting values of the
        // destroyed effect.
        mTexts.clear()
        mColors.clear()
        mOutlineColors.clear()
    }

    private companion object {
        const val TAG = "MultiTextStickerRenderImplV2"
    }
}
