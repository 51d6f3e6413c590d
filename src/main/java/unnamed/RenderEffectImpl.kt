/*
 * Wraps a VideoEffectProducer engine as an effect renderer. Most public calls check the released
 * flag, build a task key from the log tag and arguments, and post a task to engine.renderer, so
 * the real work runs on the render thread. The instance holds the current effectFile and
 * effectInfo. The two companion updaters mirror per-effect parameter values into the shared
 * EffectParamCache, keyed by effectId. saveInstanceState snapshots the cached values into
 * savedParams and drops effectInfo; restoreInstanceState recreates the effect from effectFile and
 * replays the snapshots through the engine setters. release destroys the effect and then sets
 * released, after which most calls return at once.
 */
package unnamed

import android.graphics.Color
import android.util.Log
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import java.util.concurrent.atomic.AtomicLong

open class RenderEffectImpl(private val defaultRenderName: String,
                            open val engine: VideoEffectProducer) : IVideoEffectRender, FrameListener {

    companion object {

        private const val TAG = "VideoEffectRenderImpl"

        /**
         * Walks filterList to the first filter whose filterIndex matches, sets the named
         * parameter's value and caches it under effectInfo.effectId. The return stops the scan
         * after that filter even when the name was not found, so a later filter with the same
         * index is never touched.
         */
        fun updateFloatParam(effectInfo: EffectInfo, filterIndex: Int, paramName: String,
                             value: Float) {
            effectInfo.filterList.forEach {
                if (it.filterIndex == filterIndex) {
                    it.filterParams.find { it.name == paramName }?.let {
                        // A value outside [min, max] is only logged; it is still stored and cached
                        // below, e.g. with max 1.0 a value of 1.5 logs an error and 1.5 is
                        // written.
                        if (value > it.max || value < it.min) {
                            Logs.error(TAG, "updateParam2EffectInfo: error, setValue out of [min, max], $it")
                        }
                        it.value = value
                        Logs.info(TAG, "updateParam2EffectInfo: filterIndex=${filterIndex}, paramName=${paramName}, value=$value")
                        // 缓存
                        EffectParamCache.putFloatParam(effectInfo.effectId, it)
                    }
                    return
                }
            }
        }

        /**
         * Same flow as updateFloatParam but over filterListV2, with values of any type, cached
         * through putObjectParam; both returns end the search at the first filter with a matching
         * index.
         */
        fun updateObjectParam(effectInfo: EffectInfo, filterIndex: Int, paramName: String,
                              value: Any) {
            effectInfo.filterListV2.forEach {
                if (it.filterIndex == filterIndex) {
                    it.filterParams.forEach {
                        if (it.name == paramName) {
                            it.value = value
                            Logs.info(TAG, "updateParamV2ToEffectInfo: filterIndex=${filterIndex}, paramName=${paramName}, value=$value")
                            // 缓存
                            EffectParamCache.putObjectParam(effectInfo.effectId, it)
                            return
                        }
                    }
                    return
                }
            }
        }

    }

    /**
     * Hex form of hashCode used in log tags, while getRenderId shows the same hash in decimal,
     * e.g. 255 gives "ff" here and "255" there.
     */
    val instanceId = Integer.toHexString(hashCode())

    /**
     * Starts from getDefaultRenderName, which subclasses may override; updateRenderName replaces
     * it, and it appears in every log tag and task key.
     */
    var renderName: String = getDefaultRenderName()
    @set:JvmName("assignEventHandler")
    var eventHandler: RenderCallback? = null
    var effectFile: EffectFile? = null
    var effectInfo: EffectInfo? = null
    /**
     * Non-null by default; saveInstanceState and restoreInstanceState do nothing when this is null
     * or its saveInstanceState is false.
     */
    @set:JvmName("assignRenderParams")
    var renderParams: RenderParams? = RenderParams(0, true)
    var pendingFlag: Boolean = false
    /**
     * Written by saveInstanceState and replayed by restoreInstanceState; restoring leaves it in
     * place.
     */
    var savedParams: ArrayList<ParamSnapshot>? = null
    /**
     * Set only by release; once true, most entry points return at once and getFilterParam returns
     * null.
     */
    var released: Boolean = false

    init {
        Logs.info(getLogTag(), "render new instance")
    }

    val restoreTask = RestoreTask(this)
    val callbackHelper = CallbackHelper(this, 14)

    final override fun updateRenderName(renderName: String) {
        Logs.info(getLogTag(), "updateRenderName: $renderName")
        this.renderName = renderName
    }

    open fun getDefaultRenderName(): String {
        return defaultRenderName
    }

    override fun createEffect(effectFile: EffectFile, callback: EffectResultHandler?) {
        if (released) {
            return
        }
        // The tag doubles as the key handed to engine.renderer.post, built from the method name
        // and the effectId.
        val logTag = buildLogTag("createEffect", effectFile.effectId)
        postToRenderThread(logTag, DispatchTask2(this, 1, effectFile, callback))
    }

    final override fun restartEffect() {
        if (released) {
            return
        }
        val logTag = buildLogTag("restartEffect")
        postToRenderThread(logTag, BubbleShowRunnable(this, 9))
    }

    /**
     * Works on two threads: on the caller it resets the output, detaches the message callback,
     * drops the effect's cached params and clears effectInfo, so isEffectCreated is false at once.
     * The captured effectInfo is then handed to the render-thread task that does the actual
     * destroy.
     */
    override fun destroyEffect() {
        if (released) {
            return
        }
        // Runs before the null check, so the output is reset even when no effect exists.
        engine.removeFrameListener(this)
        val effectInfo = effectInfo
        if (effectInfo == null) {
            Logs.error(getLogTag(), "destroyEffect: ignore, effectInfo is null")
            return
        }
        val effectId = effectInfo.effectId
        // 清除回调
        Logs.info(getLogTag(), "cleanReceiveMessageCallback")
        engine.setEffectCallback(effectInfo, null)
        // Without an effectId there are no cache entries to drop, but the destroy task is still
        // posted.
        if (effectId != null) {
            EffectParamCache.floatParams.remove(effectId)
            EffectParamCache.objectParams.remove(effectId)
        }
        this.effectInfo = null
        val logTag = buildLogTag("destroy", effectId)
        postToRenderThread(logTag, DispatchTask(24, this, effectInfo))
    }

    //设置滤镜相关参数
    final override fun setFilterParam(filterIndex: Int, paramName: String, value: Float, callback: FilterCallback?) {
        if (released) {
            return
        }
        val effectInfo = effectInfo
        // Unlike the other setters, this one needs effectInfo up front and reports failure
        // synchronously through the callback.
        if (effectInfo == null) {
            Logs.error(getLogTag(), "setFilterParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        val logTag = buildLogTag("setFilterParam", filterIndex, paramName, value)
        postToRenderThread(logTag, Runnable {
            // The value is written into effectInfo and the cache only when the engine took it.
            val result = engine.setFloatParam(effectInfo, filterIndex, paramName, value)
            if (result) updateFloatParam(effectInfo, filterIndex, paramName, value)
            callback?.onResult(result)
        })
    }

    open fun onTextureSizeChanged(w: Int, h: Int) {
    }

    /**
     * Reads effectInfo on the calling thread and searches only the float filterList, returning the
     * first name match among filters with this index, or null.
     */
    final override fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo? {
        if (released) {
            return null
        }
        effectInfo?.filterList?.forEach {
            if (it.filterIndex == filterIndex) {
                it.filterParams.find { it.name == paramName }?.let { return it }
            }
        }
        return null
    }

    final override fun setFilterColorParam(filterIndex: Int, paramName: String, colorString: String, callback: FilterCallback?) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setFilterColorParam", filterIndex, paramName, colorString)
        postToRenderThread(logTag, Runnable {
            val info = effectInfo
            // The colour goes to the engine as RGBA floats; without an effect nothing is sent.
            val result = info != null &&
                engine.setFloatArrayParam(info, filterIndex, paramName, parseColorToFloats(colorString))
            if (result) updateObjectParam(info!!, filterIndex, paramName, colorString)
            callback?.onResult(result)
        })
    }

    final override fun setFilterParamsV2(filterIndex: Int, paramName: String, paramType: Int, value: Any, callback: FilterCallback?) {

        if (released) {
            return
        }
        // Types 1 and 2 share FilterParamSetter, told apart by its last argument, and 4 goes to
        // the object-param task. Any other type, such as 3, fails at once with callback(false) and
        // nothing is posted.
        when (paramType) {
            1 -> {
                // int
                val logTag = buildLogTag("setFilterIntParamV2", filterIndex, paramName, value)
                postToRenderThread(logTag, FilterParamSetter(this, value, callback, filterIndex, paramName, paramType, 0))
            }
            2 -> {
                // bool
                val logTag = buildLogTag("setFilterBoolParamV2", filterIndex, paramName, value)
                postToRenderThread(logTag, FilterParamSetter(this, value, callback, filterIndex, paramName, paramType, 1))
            }
            4 -> {
                // color
                val logTag = buildLogTag("setFilterColorParamV2", filterIndex, paramName, value)
                postToRenderThread(logTag, Runnable {
                    val info = effectInfo
                    val result = info != null &&
                        engine.setFloatArrayParam(info, filterIndex, paramName, parseColorToFloats(value.toString()))
                    if (result) updateObjectParam(info!!, filterIndex, paramName, value)
                    callback?.onResult(result)
                })
            }
            else -> {
                Logs.error(getLogTag(), "setFilterParamsV2: ignore,not support paramType=$paramType")
                callback?.onResult(false)
            }
        }
    }

    final override fun setFilterBoolParam(filterIndex: Int, paramName: String, value: Boolean, callback: FilterCallback?) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setFilterBoolParam", filterIndex, paramName, value)
        postToRenderThread(logTag, EffectParamSetter(this, filterIndex, paramName, value, callback, 1))
    }

    final override fun setFilterStringParam(filterIndex: Int, paramName: String, value: String, callback: FilterCallback?) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setFilterStringParam", filterIndex, paramName, value)
        postToRenderThread(logTag, Runnable {
            val info = effectInfo
            val result = info != null && engine.setStringParam(filterIndex, paramName, value, info)
            if (result) updateObjectParam(info!!, filterIndex, paramName, value)
            callback?.onResult(result)
        })
    }

    final override fun setMixedParam(config: EffectInfo.MixedConfig, value: Float, callback: FilterCallback?) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setMixedParam", config.effectId, value)
        postToRenderThread(logTag, Runnable {
            val info = effectInfo
            if (info == null) {
                Logs.error(getLogTag(), "setMixedParam: ignore, effectInfo is null")
                callback?.onResult(false)
                return@Runnable
            }
            // Each mixed parameter moves from its minimum towards its default in proportion to
            // value, capped at its maximum, the same rule as the default-config overload.
            config.mixedParams.forEach { param ->
                var mixed = (param.defValue - param.minValue) / param.def * value + param.minValue
                if (mixed > param.maxValue) mixed = param.maxValue
                engine.setFloatParam(info, param.filterIndex, param.paramName, mixed)
                updateFloatParam(info, param.filterIndex, param.paramName, mixed)
            }
            callback?.onResult(true)
        })
    }

    final override fun setMixedParam(value: Float, callback: FilterCallback?) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setMixedParam", value)
        val action = EffectTask(this, callback, value, 4)
        postToRenderThread(logTag, action)
    }

    final override fun holdOn(holdOn: Boolean) {
        if (released) {
            return
        }
        postToRenderThread(buildLogTag("holdOn", holdOn), Runnable {
            val info = effectInfo
            if (info == null) {
                Logs.error(getLogTag(), "holdOn: ignore, effectInfo is null")
                return@Runnable
            }
            // Holding takes the effect out of the engine's render list and releasing attaches it
            // again with this render's draw listener; pendingFlag mirrors the hold, so an effect
            // created while held is not attached either.
            if (holdOn) engine.removeEffect(info) else engine.setDrawListener(info, callbackHelper)
            pendingFlag = holdOn
        })
    }

    final override fun setEffectCompatParameter(json: String) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setEffectCompatParameter")
        postToRenderThread(logTag, CompatParamTask(this, json, 0))
    }

    final override fun setEffectCompatParameterV2(json: String) {
        if (released) {
            return
        }
        // 递增后缀, 使每次调用的任务 key 不同
        val logTag = buildLogTag("setEffectCompatParameter_${compatKeyCounter.getAndIncrement()}")
        postToRenderThread(logTag, CompatParamTask(this, json, 2))
    }

    /**
     * Declared below its use, but initialised during construction, before any call can reach
     * setEffectCompatParameterV2.
     */
    private val compatKeyCounter = AtomicLong()

    final override fun setEventHandler(handler: RenderCallback?) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setEventHandler")
        postToRenderThread(logTag, Runnable { eventHandler = handler })
    }

    final override fun setRenderParams(params: RenderParams) {
        if (released) {
            return
        }
        val logTag = buildLogTag("setRenderParams", params)
        postToRenderThread(logTag, DispatchTask(25, this, params))
    }

    override fun getTextureSize(): IntArray {
        // Read straight from the engine, with no released check.
        return engine.textureIds
    }

    /**
     * Runs even after release. The snapshot is taken before effectInfo is cleared, because
     * saveParamState finds cached values through effectInfo.effectId; the cache entries are left
     * in place here.
     */
    /** The engine's GL context went away: the effect state is saved and the effect dropped. */
    override fun onContextDestroyed(contextPtr: Long) = saveInstanceState(contextPtr)

    /** A new GL context exists: the effect is recreated and its saved state replayed. */
    override fun onContextCreated() = restoreInstanceState()

    open fun saveInstanceState(token: Long) {
        val params = renderParams
        if (params == null || !params.saveInstanceState) {
            Logs.info(TAG, "trySaveInstanceState: ignore, saveInstanceState=false")
        } else {
            savedParams = saveParamState()
        }
        val effectInfo = effectInfo
        if (effectInfo != null) {
            Logs.info(getLogTag(), "cleanReceiveMessageCallback")
            engine.setEffectCallback(effectInfo, null)
        }
        this.effectInfo = null
    }

    /**
     * Acts only when saving is on, no effect exists and effectFile is known. In order,
     * createEffect posts the recreation to the render thread, restoreParamState replays
     * savedParams, and the event handler is re-posted to engine.handler.
     */
    fun restoreInstanceState() {
        val params = renderParams
        if (params != null && params.saveInstanceState) {
            if (effectInfo != null) {
                Logs.info(getLogTag(), "tryRestoreInstanceState: ignore, effectInfo is not null")
                return
            }
            val file = effectFile
            if (file == null) {
                Logs.info(getLogTag(), "tryRestoreInstanceState: ignore, effectFile is null")
                return
            }
            Logs.info(getLogTag(), "tryRestoreInstanceState: try to reCreate effect")
            createEffect(file, null)
            restoreParamState(savedParams)
            val handler = eventHandler
            if (handler != null) {
                // The handler hears of the rebuilt effect once the recreation has run.
                engine.handler.post { effectInfo?.let { handler.onVideoEffectRebuild(it) } }
            }
            return
        }
        Logs.info(getLogTag(), "tryRestoreInstanceState: ignore, saveInstanceState=false")
    }

    /**
     * A snapshot may carry several typed values, and each non-null one goes to its engine setter,
     * so a snapshot with both paramValue and paramIntValue set causes two calls. A null list only
     * logs paramSize=null.
     */
    open fun restoreParamState(paramDataInfoList: List<ParamSnapshot>?) {
        val info = effectInfo
        if (info == null) {
            Logs.error(getLogTag(), "onRestoreParamState: ignore, effectInfo is null")
            return
        }
        val format = StringBuilder("[")
        if (paramDataInfoList != null) {
            for (paramDataInfo in paramDataInfoList) {
                format.append(paramDataInfo).append(", ")
                val floatValue = paramDataInfo.paramValue
                val paramName = paramDataInfo.paramName
                val filterIndex = paramDataInfo.filterIndex
                if (floatValue != null) {
                    engine.setFloatParam(info, filterIndex, paramName, floatValue.toFloat())
                }
                val paramStringValue = paramDataInfo.paramStringValue
                if (paramStringValue != null) {
                    engine.setStringParam(filterIndex, paramName, paramStringValue, info)
                }
                val paramColorValue = paramDataInfo.paramColorValue
                if (paramColorValue != null) {
                    // Colour strings become RGBA floats in 0..1 before they are sent as a float
                    // array.
                    val floatArray = parseColorToFloats(paramColorValue)
                    engine.setFloatArrayParam(info, filterIndex, paramName, floatArray)
                }
                val paramBooleanValue = paramDataInfo.paramBooleanValue
                if (paramBooleanValue != null) {
                    engine.setBoolParam(info, filterIndex, paramName, paramBooleanValue)
                }
                val intValue = paramDataInfo.paramIntValue
                if (intValue != null) {
                    engine.setIntParam(info, filterIndex, paramName, intValue.toInt())
                }
            }
        }
        format.append("]")
        Logs.info(getLogTag(), "onRestoreParamState: paramSize=${paramDataInfoList?.size}, $format")
    }

    /**
     * Color.parseColor gives an ARGB int, which is reordered to RGBA and divided by 255:
     * "#80FF0000" gives [1.0, 0.0, 0.0, 0.502]. On a parse error the exception is logged and the
     * array stays all zero.
     */
    fun parseColorToFloats(color: String): FloatArray {
        val colorArray = FloatArray(4)
        try {
            val intColor = Color.parseColor(color)
            val alpha = Color.alpha(intColor)
            val red = Color.red(intColor)
            val green = Color.green(intColor)
            val blue = Color.blue(intColor)
            colorArray[0] = red.toFloat() / 255
            colorArray[1] = green.toFloat() / 255
            colorArray[2] = blue.toFloat() / 255
            colorArray[3] = alpha.toFloat() / 255
        } catch (t: Exception) {
            Logs.info(getLogTag(), "colorConvert: error(${color}): ${Log.getStackTraceString(t)}")
        }
        return colorArray
    }

    /**
     * Builds snapshots from EffectParamCache for the current effectId; with no effectInfo or no
     * cache entry the list is empty. Entries with a negative filterIndex are skipped in both
     * passes.
     */
    open fun saveParamState(): ArrayList<ParamSnapshot> {
        val paramDataList = ArrayList<ParamSnapshot>()
        val format = StringBuilder("[")
        val floatParams = EffectParamCache.floatParams
        val floatParamMap = effectInfo?.effectId?.let { floatParams[it] }
        for (item in floatParamMap?.values?.toList() ?: emptyList()) {
            if (item.filterIndex < 0) {
                continue
            }
            // Float entries are kept only when value differs from delta, e.g. value 0.5 with delta
            // 0.5 is left out.
            if (item.delta != item.value) {
                format.append(item).append(", ")
                val paramValue = item.paramValue
                paramDataList.add(ParamSnapshot(item.filterIndex, item.name, item.value,
                    paramValue?.value as? String, paramValue?.value as? String, paramValue?.value as? Boolean))
            }
        }
        val objectParams = EffectParamCache.objectParams
        val objectParamMap = effectInfo?.effectId?.let { objectParams[it] }
        // Object entries are kept whenever the index is non-negative, with value cast to each
        // type; casts that do not fit give null, so an Int fills only paramIntValue and a String
        // fills both string slots.
        for (item in objectParamMap?.values?.toList() ?: emptyList()) {
            if (item.filterIndex < 0) {
                continue
            }
            format.append(item).append(", ")
            val value = item.value
            paramDataList.add(ParamSnapshot(item.filterIndex, item.name, null, value as? String,
                value as? String, value as? Boolean, value as? Int))
        }
        format.append("]")
        Logs.info(getLogTag(), "onSaveParamState: paramSize=${paramDataList.size}, $format")
        return paramDataList
    }

    final override fun isEffectCreated(): Boolean {
        return effectInfo != null
    }

    final override fun getCurEffectInfo(): EffectInfo? {
        return effectInfo
    }

    final override fun getCurEffectFile(): EffectFile? {
        return effectFile
    }

    /**
     * destroyEffect returns early once released is set, so it must run before the flag. Clearing
     * effectFile stops restoreInstanceState from recreating the effect.
     */
    final override fun release() {
        Logs.info(getLogTag(), "release")
        destroyEffect()
        effectFile = null
        released = true
    }

    open fun onEffectCreated(effectInfo: EffectInfo?) {
    }

    /** Told by the draw listener when the screen direction the effect draws for changes. */
    open fun onDrawDirectionChanged(width: Int, height: Int) {
    }

    /**
     * Posted to engine.handler rather than the render queue.
     */
    open fun onReceiveMessage(message: String) {
        Logs.info(getLogTag(), "onReceiveOfMessage: $message")
        engine.handler.post(CompatParamTask(this, message, 1))
    }

    final override fun toString(): String {
        return getLogTag()
    }

    final override fun getRenderId(): String {
        return hashCode().toString()
    }

    /**
     * Joins getLogTag and the given arguments with underscores (GlHandler.joinWithUnderscore);
     * postToRenderThread passes the result along with each task.
     */
    fun buildLogTag(vararg params: Any?): String {
        return GlHandler.joinWithUnderscore(getLogTag(), *params)
    }

    open fun getLogTag(): String {
        // Gives, for example, VideoEffectRenderImpl@1a2b[name].
        return "$TAG@${instanceId}[$renderName]"
    }

    fun postToRenderThread(logTag: String, action: Runnable) {
        engine.renderer.post(logTag, action)
    }

}
