/*
 * Positions a dynamic sticker effect on the composited texture by turning preview-space
 * coordinates into the effect filter's XOffset, YOffset and Transparent parameters. The effect
 * reports its own pixel size and location mode in a JSON "framestamp" message; onReceiveMessage
 * stores them and hands a size, scaled back to preview units, to the registered callback.
 * updateStickerOffset and updateStickerPosition check their input, then post an EffectRunnable to
 * the render thread, or queue a StickerUpdateTask in mTaskHandlers while no effectInfo exists.
 * onEffectCreated replays that queue and saveInstanceState empties it. The preview size from
 * setPreviewSize feeds every scale computation, so it should be set before positions or callbacks
 * are used.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import com.orangefilterpub.OrangeFilter
import kotlin.math.min
import org.json.JSONObject
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender

/**
 * Sticker render that keeps the effect's reported size, location mode and the preview size as
 * shared state for the position and size computations below.
 */
class DynamicStickerRenderImpl internal constructor(
    renderName: String,
    engine: VideoEffectProducer
) : OldDynamicStickerRender(renderName, engine), IDynamicStickerRender {

    /**
     * Sticker width in texture pixels as last reported by a framestamp message; 0 until one
     * arrives.
     */
    private var mEffectWidth = 0f

    private var mEffectHeight = 0f

    /**
     * Picks which edges applyStickerPosition measures from; written both by framestamp messages
     * and by setForceLocationMode, and whichever runs last wins.
     */
    private var mEffectLocationMode: Int = 0

    private var mCallback: IDynamicStickerRender.IStickerSizeCallback? = null

    // 当前是否显示默认的贴纸
    internal var mIsDisplayDefault = false

    // 预览区域尺寸
    private var mPreviewWidth = 0
    private var mPreviewHeight = 0

    /** The preview area size as the position tasks (EffectRunnable) use it. */
    val previewWidth: Float get() = mPreviewWidth.toFloat()
    val previewHeight: Float get() = mPreviewHeight.toFloat()

    /**
     * Last position handed to the filter, already scaled to mBaseSize units.
     */
    private var xOffset = 0f
    private var yOffset = 0f

    /**
     * XOffset and YOffset are fractions of the texture size times this base; for example, drawPosX
     * 360 on a 720 wide texture gives 500 * 360 / 720 = 250.
     */
    private val mBaseSize = 500

    /**
     * Holds updates that arrived before the effect existed; onEffectCreated runs them and
     * saveInstanceState drops them.
     */
    private val mTaskHandlers = MethodPendingHandler()

    override fun saveInstanceState(stateId: Long) {
        super.saveInstanceState(stateId)

        // Dropping queued updates here means a later onEffectCreated will not replay positions
        // requested before the save.
        mTaskHandlers.clear()
    }

    override fun createEffect(effectFile: EffectFile, resultHandler: EffectResultHandler?) {
        super.createEffect(effectFile, EffectResultForwarder(resultHandler, this))
    }

    override fun getLogTag(): String = "DynamicStickerRenderImpl@$instanceId[$renderName]"

    /**
     * Returns (0, 0) until a framestamp message has reported a size.
     */
    override fun getOriginEffectSize(): Pair<Float, Float> = mEffectWidth to mEffectHeight

    /**
     * Maps a normalized center in [-1, 1] to the sticker's top-left corner on the texture, with +1
     * on y meaning the top. The center uses the stored preview size, while the scale uses the
     * passed one. Example: texture 720x1280, preview 360x640, normalized (0, 0): cx = 180, cy =
     * 640 - 320 = 320, scale = 2, crop 0, so offset = (360 - w/2, 640 - h/2).
     */
    override fun getOriginOffset(
        normalizeX: Float,
        normalizeY: Float,
        previewWidth: Float,
        previewHeight: Float
    ): Pair<Float, Float> {
        // textureIds is read as a size pair, index 0 the width and index 1 the height.
        val textureSize = engine.textureIds
        val textureWidth = textureSize[0]
        val textureHeight = textureSize[1]


        // 根据归一化坐标换算中心点在预览中的位置，y轴方向翻转
        val cx = mPreviewWidth * ((normalizeX + 1) / 2)
        val cy = mPreviewHeight - (normalizeY + 1) / 2 * mPreviewHeight


        // 屏幕缩放的缩放系数
        val scale: Float = min(
            textureWidth.toFloat() / previewWidth,
            textureHeight.toFloat() / previewHeight
        )
        // The smaller ratio fits the preview inside the texture, and half of the leftover becomes
        // the crop edge. Example: texture 720x1280, preview 360x720: scale = min(2, 1.78) = 1.78,
        // cropEdgeX = (720 - 640) / 2 = 40, cropEdgeY = 0.
        val cropEdgeX = (textureWidth.toFloat() - scale * previewWidth) / 2
        val cropEdgeY = (textureHeight.toFloat() - scale * previewHeight) / 2

        // 换算出合成图层上贴纸的位置，贴纸锚定在中心点
        val offsetX = cx * scale + cropEdgeX - mEffectWidth / 2
        val offsetY = cy * scale + cropEdgeY - mEffectHeight / 2

        EffectLog.info(
            getLogTag(), "getOriginOffset mEffectLocationMode = " + mEffectLocationMode + " , " +
                    "textureSize=(" + textureWidth + ", " + textureHeight + ")" +
                    ", previewSize=(" + previewWidth + ", " + previewHeight + ") " +
                    "scale=" + scale + " cropEdge(" + cropEdgeX + ", " + cropEdgeY + ") " +
                    "offset = (" + offsetX + ", " + offsetY + " )"
        )

        return offsetX to offsetY
    }

    override fun onEffectCreated(effectInfo: EffectInfo?) {
        // The effect now exists, so the updates queued while effectInfo was null can run.
        mTaskHandlers.runAll()
    }

    /**
     * OF SDK 消息处理
     * {
     * "framestamp":{
     * "width":$VALUE,"height":$VALUE,"locationMode":$VALUE   # 源贴纸的宽高尺寸及摆放模式
     * }
     * }
     */
    override fun onReceiveMessage(message: String) {
        super.onReceiveMessage(message)

        // An empty message skips both the parsing and the size callback.
        if (!TextUtils.isEmpty(message)) {
            try {
                val jsonObject = JSONObject(message)
                // Missing keys keep their earlier values; a non-integer value makes getInt throw,
                // and the catch below handles it, so only the fields read before the throw are
                // updated.
                if (jsonObject.has("framestamp")) {
                    val framestamp = jsonObject.getJSONObject("framestamp")
                    if (framestamp.has("width")) {
                        mEffectWidth = framestamp.getInt("width").toFloat()
                    }
                    if (framestamp.has("height")) {
                        mEffectHeight = framestamp.getInt("height").toFloat()
                    }
                    if (framestamp.has("locationMode")) {
                        mEffectLocationMode = framestamp.getInt("locationMode")
                    }
                }

                EffectLog.info(
                    getLogTag(), "onReceiveOFMessage: " +
                            "mEffectWidth=" + mEffectWidth +
                            ", mEffectHeight=" + mEffectHeight +
                            ", locationMode=" + mEffectLocationMode
                )
            } catch (e: Exception) {
                EffectLog.error(getLogTag(), "onReceiveOFMessage: error=" + Log.getStackTraceString(e))
            }

            // 当收到OF特效消息进行回调
            notifyStickerSize()
        }
    }

    override fun restoreParamState(restoreFilterList: List<ParamSnapshot>?) {
        super.restoreParamState(restoreFilterList)

        // After restoring parameters, the frame-stamp filter is made fully opaque again so the
        // sticker shows.
        if (effectInfo != null) {
            val filterIndex = findFrameStampFilterIndex()
            if (filterIndex >= 0) {
                setAlpha(1.0f, filterIndex)
            }
        }
    }

    /**
     * 更新贴纸位置
     */
    @Suppress("NAME_SHADOWING")
    fun applyStickerPosition(
        textureWidth: Float,
        textureHeight: Float,
        previewWidth: Float,
        previewHeight: Float,
        offsetX: Float,
        offsetY: Float
    ) {
        val filterIndex = findFrameStampFilterIndex()
        // Without a FrameStampFilter nothing changes, including transparency.
        if (filterIndex == -1) {
            EffectLog.warn(getLogTag(), "updateStickerPosition: ignore, filterIndex is error")
            return
        }

        // 合成图层的尺寸
        val textureWidth = textureWidth

        val textureHeight = textureHeight

        // 屏幕尺寸
        val previewWidth = previewWidth

        val previewHeight = previewHeight

        // 屏幕缩放的缩放系数
        val scale: Float = min(
            textureWidth / previewWidth,
            textureHeight / previewHeight
        )

        // Same letterbox crop as in getOriginOffset, here from the caller's texture and preview
        // sizes.
        val cropEdgeX = (textureWidth - scale * previewWidth) / 2

        val cropEdgeY = (textureHeight - scale * previewHeight) / 2

        // 根据不同的 locationMode 选择摆放位置参考的原点
        var drawPosX = 0f
        var drawPosY = 0f

        // Mode 0 measures both axes from the far edges, mode 1 flips only x, mode 2 flips only y,
        // and mode 3 flips neither. Example, mode 3, texture 720x1280, preview 360x640, offset
        // (90, 160), sticker 100x100: scale 2, drawPos = (180 - 50, 320 - 50) = (130, 270), giving
        // XOffset 500 * 130 / 720 ≈ 90.3 and YOffset 500 * 270 / 1280 ≈ 105.5.
        when (mEffectLocationMode) {
            0 -> {
                drawPosX = previewWidth.scaleAndOffset(offsetX, scale, cropEdgeX)
                drawPosY = scale * (previewHeight - offsetY) - cropEdgeY
                // 贴纸锚定在中心点
                drawPosX -= mEffectWidth / 2
                drawPosY -= mEffectHeight / 2
            }

            1 -> {
                drawPosX = previewWidth.scaleAndOffset(offsetX, scale, cropEdgeX)
                drawPosY = scale * offsetY + cropEdgeY
                // 贴纸锚定在中心点
                drawPosX -= mEffectWidth / 2
                drawPosY -= mEffectHeight / 2
            }

            2 -> {
                drawPosX = scale * offsetX + cropEdgeX
                drawPosY = previewHeight.scaleAndOffset(offsetY, scale, cropEdgeY)
                // 贴纸锚定在中心点
                drawPosX -= mEffectWidth / 2
                drawPosY -= mEffectHeight / 2
            }

            3 -> {
                drawPosX = scale * offsetX + cropEdgeX
                drawPosY = scale * offsetY + cropEdgeY
                // 贴纸锚定在中心点
                drawPosX -= mEffectWidth / 2
                drawPosY -= mEffectHeight / 2
            }

            else -> {
                // drawPos stays (0, 0) here, so the offsets are set to 0 and the sticker is still
                // made visible below.
                EffectLog.warn(getLogTag(), "not support locationMode: $mEffectLocationMode")
            }
        }

        xOffset = mBaseSize * drawPosX / textureWidth
        yOffset = mBaseSize * drawPosY / textureHeight

        EffectLog.info(
            getLogTag(),
            "mEffectLocationMode = " + mEffectLocationMode + " , " +
                    "textureSize=(" + textureWidth + ", " + textureHeight + ")" +
                    ", previewSize=(" + previewWidth + ", " + previewHeight + ")" +
                    " scale=" + scale + ", cropEdge(" + cropEdgeX + ", " + cropEdgeY + ")" +
                    ", offset[" + offsetX + ", " + offsetY + "]" +
                    ", drawPos[" + xOffset + ", " + yOffset + "]" +
                    ", filterIndex=" + filterIndex
        )

        // 调用合成器接口，告诉它要往哪里摆放
        setFilterParam(filterIndex, "XOffset", xOffset, null)
        setFilterParam(filterIndex, "YOffset", yOffset, null)

        // 设置透明度为1，表示显示贴纸
        setAlpha(1f, filterIndex)
    }

    /**
     * 通知计算后的贴纸大小
     */
    private fun notifyStickerSize() {
        // Nothing is computed while no callback is registered.
        val realCallback = mCallback ?: return
        try {
            val textureSize = engine.textureIds
            val textureWidth = textureSize[0]
            val textureHeight = textureSize[1]


            val scale = min(
                textureWidth.toFloat() / mPreviewWidth,
                textureHeight.toFloat() / mPreviewHeight
            )


            // Dividing by the texture/preview scale turns texture pixels into preview pixels; for
            // example, a width of 100 at scale 2 gives 50.
            val realStickerWidth = mEffectWidth / scale
            val realStickerHeight = mEffectHeight / scale

            EffectLog.info(
                getLogTag(), "realStickerWidth=" + realStickerWidth
                        + ", realStickerHeight=" + realStickerHeight
            )
            // The callback runs through a task posted to the engine's handler, not on the calling
            // thread.
            engine.handler.post(
                StickerPositionTask(
                    realCallback,
                    realStickerWidth,
                    realStickerHeight,
                    0
                )
            )
        } catch (e: Exception) {
            EffectLog.error(getLogTag(), "onStickerSize: error=" + Log.getStackTraceString(e))
        }
    }

    /**
     * Scans filterList in order and returns the filterIndex of the first filter whose OrangeFilter
     * subtype is "FrameStampFilter", which is not its position in the list. Returns -1 when there
     * is no effectInfo or no such filter. applyStickerPosition and restoreParamState each run this
     * scan on every call.
     */
    fun findFrameStampFilterIndex(): Int {
        val effectInfo = effectInfo ?: return -1

        val effect = EffectUtil.getEffect(effectInfo.effectId)

        val count = effectInfo.filterList.size
        (0 until count).forEach {
            val filterInfo = effectInfo.filterList[it]
            val filterIndex = filterInfo.filterIndex

            val subType = OrangeFilter.getFilterSubType(effect, filterIndex)
            if ("FrameStampFilter" == subType) {
                return filterIndex
            }
        }
        return -1
    }

    /** Position on an axis measured from its far edge: scale * (this - offset) - cropEdge. */
    private fun Float.scaleAndOffset(offset: Float, scale: Float, cropEdge: Float): Float =
        scale * (this - offset) - cropEdge

    /**
     * Writes the filter's "Transparent" parameter; callers in this class pass 1 to show the
     * sticker.
     */
    fun setAlpha(alpha: Float, filterIndex: Int) {
        EffectLog.info(getLogTag(), "setAlpha: $alpha")
        setFilterParam(filterIndex, "Transparent", alpha, null)
    }

    override fun setDisplayStickerDefaultLocation(displayDefault: Boolean) {
        mIsDisplayDefault = displayDefault
    }

    override fun setForceLocationMode(mode: Int) {
        // The forced mode holds only until a later framestamp message carries its own
        // locationMode.
        mEffectLocationMode = mode
    }

    override fun setOnStickerSizeCallback(callback: IDynamicStickerRender.IStickerSizeCallback?) {
        mCallback = callback

        // When the size is already known, the callback fires right away on the render thread;
        // otherwise the next framestamp message triggers it.
        if (mEffectWidth > 0 && mEffectHeight > 0) {
            postToRenderThread("calculateStickerSize", Runnable { notifyStickerSize() })
        }
    }

    override fun setPreviewSize(previewWidth: Int, previewHeight: Int) {
        EffectLog.info(getLogTag(), "setPreviewSize [$previewWidth, $previewHeight]")
        mPreviewWidth = previewWidth
        mPreviewHeight = previewHeight
    }

    override fun updateStickerOffset(offsetX: Float, offsetY: Float) {
        EffectLog.info(getLogTag(), "updateStickerOffset: offset=[$offsetX, $offsetY]")
        // Offsets are preview pixels: negative values are rejected, and so are values above the
        // preview size (with preview width 360, 360 passes and 361 does not). A preview size of 0
        // passes the size check.
        if (offsetX < 0 || offsetY < 0) {
            EffectLog.warn(getLogTag(), "updateStickerOffset: ignore, invalid position")
            return
        }

        if (mPreviewWidth < 0 || mPreviewHeight < 0) {
            EffectLog.warn(getLogTag(), "updateStickerOffset: ignore,  invalid preview size")
            return
        }

        if (offsetX > mPreviewWidth || offsetY > mPreviewHeight) {
            EffectLog.warn(getLogTag(), "updateStickerOffset: ignore,  invalid preview size")
            return
        }

        // Before the effect exists, the update is queued under its method name and replayed by
        // onEffectCreated.
        val effectInfo = effectInfo ?: run {
            mTaskHandlers.enqueue(
                "updateStickerOffset",
                StickerUpdateTask(this, offsetX, offsetY, TYPE_DEF)
            )
            return
        }

        // This EffectRunnable constructor takes the render first, which sets it apart from the
        // normalized-position constructor in updateStickerPosition.
        postToRenderThread(
            buildLogTag("updateStickerOffset"),
            EffectRunnable(this, effectInfo, offsetX, offsetY)
        )
    }

    override fun updateStickerPosition(normalizeX: Float, normalizeY: Float) {
        // Both bounds are inclusive, so exactly -1 and 1 are accepted.
        if (normalizeX < -1 || normalizeY < -1 || normalizeX > 1 || normalizeY > 1) {
            EffectLog.warn(getLogTag(), "updateStickerPosition: ignore, invalid position")
            return
        }

        if (mPreviewWidth < 0 || mPreviewHeight < 0) {
            EffectLog.warn(getLogTag(), "updateStickerPosition: ignore,  invalid preview size")
            return
        }

        val effectInfo = effectInfo ?: run {
            mTaskHandlers.enqueue(
                "updateStickerPosition",
                StickerUpdateTask(this, normalizeX, normalizeY, TYPE_POSITION)
            )
            return
        }

        postToRenderThread(
            buildLogTag("updateStickerPosition"),
            EffectRunnable(normalizeX, normalizeY, this, effectInfo)
        )
    }

    companion object {
        /**
         * Tags queued tasks: TYPE_DEF for pixel offsets and TYPE_POSITION for normalized
         * positions.
         */
        const val TYPE_DEF = 0
        const val TYPE_POSITION = TYPE_DEF + 1
    }
}
