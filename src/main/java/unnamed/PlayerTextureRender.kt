/*
 * Wraps an engine instance as a player texture renderer. Most operations first check the released
 * flag and then post a named task to the engine's GL handler, so effect creation, parameter
 * changes and teardown run as queued tasks on the player's drawing thread. The current effect is held in effectInfo. Its parameter values are
 * mirrored in EffectParamCache, keyed by the effect name. trySaveInstanceState snapshots those
 * cached values into savedParams and drops effectInfo, and tryRestoreInstanceState later recreates
 * the effect from effectFile and replays the values. release should come last, since most calls
 * after it return early.
 */
package unnamed

import android.graphics.Color
import android.util.Log
import com.orangefilterpub.OrangeFilter
import java.util.concurrent.atomic.AtomicLong
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import tv.athena.live.videoeffect.api.render.IPlayerTextureRender
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine

/**
 * 播放器渲染
 */
internal class PlayerTextureRender(@JvmField internal val effectEngine: OfpPlayerEffectEngine) : IPlayerTextureRender,
    OfContextLifecycleListener {
    /**
     * Hex form of hashCode, used in logTag; getRenderId uses the same hash in decimal, so a hash
     * of 255 shows as "ff" here and "255" there.
     */
    @JvmField
    val instanceId: String = Integer.toHexString(hashCode())
    /**
     * Attached with the effect: a draw result that differs from the previous one goes to the event
     * handler as onDrawResultChanged.
     */
    @JvmField
    val renderCallback = object : IDrawEffectListener {
        @Volatile
        private var lastResult: Int? = null

        override fun onDrawResult(result: Int) {
            if (lastResult == result) return
            lastResult = result
            val info = effectInfo ?: return
            eventHandler?.onDrawResultChanged(result, info)
        }

        override fun onOfpFrameData(data: OrangeFilter.OFP_FrameData) {}

        override fun onDrawDirectionChanged(width: Int, height: Int) {}

        override fun getRenderName(): String = renderName

        override fun getRenderIndex(): Int = renderParams.renderIndex
    }
    @JvmField
    var eventHandler: RenderCallback? = null
    /**
     * Kept across a save so a restore can recreate the effect; within this class only release
     * clears it.
     */
    @JvmField
    var effectFile: EffectFile? = null
    /**
     * Non-null only while an effect exists; its effectId is the key for both parameter caches in
     * EffectParamCache.
     */
    @JvmField
    var effectInfo: EffectInfo? = null
    /**
     * Filled by trySaveInstanceState and replayed by tryRestoreInstanceState; a restore does not
     * clear it, so each later restore replays the same list.
     */
    @JvmField
    var savedParams: ArrayList<ParamSnapshot>? = null
    /**
     * Only setEffectCompatParameterV2 draws from this counter, so each of its tasks gets a
     * distinct name part: the first call ends in _0, the next in _1.
     */
    @JvmField
    val requestCounter = AtomicLong()
    @JvmField
    var renderName = "播放器render"
    @JvmField
    var renderParams: RenderParams = RenderParams(0, true)
    /**
     * Messages the effect sends are logged and handed to the event handler on the main looper.
     */
    @JvmField
    val stateCallback = OrangeFilter.OFP_ReceiveMessageCallback { _, _, _, data ->
        RenderLog.info(getLogTag(), "onReceiveOfMessage: $data")
        effectEngine.mEventHandler?.post { eventHandler?.onEffectMessage(data ?: "") }
    }
    @JvmField
    var restoreFlag: Boolean = false
    /**
     * Mirrors holdOn: while true the effect is kept out of the engine's render list, also when it
     * is created meanwhile.
     */
    @JvmField
    var holdOnFlag: Boolean = false
    /**
     * Set by release; once true, createEffect, destroyEffect, the setters and getFilterParam
     * return at once, and getFilterParam returns null.
     */
    @JvmField
    var released: Boolean = false

    companion object {
        /**
         * Writes a float into the first filter of info.filterList whose filterIndex matches, then
         * caches the parameter under info.effectId. The search stops at that first matching filter
         * even if it has no parameter with that name. A value outside [min, max] is logged as an
         * error but still written.
         */
        @JvmStatic
        fun updateFloatParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Float) {
            for (filter in info.filterList) {
                if (filter.filterIndex == filterIndex) {
                    val param = filter.filterParams.firstOrNull { it.name == paramName }
                    if (param != null) {
                        if (value > param.max || value < param.min) {
                            RenderLog.error(
                                "PlayerTextureRender",
                                "updateParam2EffectInfo: error, setValue out of [min, max], $param"
                            )
                        }
                        param.value = value
                        RenderLog.info(
                            "PlayerTextureRender",
                            "updateParam2EffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$value"
                        )
                        EffectParamCache.putFloatParam(info.effectId, param)
                    }
                    return
                }
            }
        }

        /**
         * V2 counterpart: searches info.filterListV2, writes the untyped value to param.value and
         * caches it with putObjectParam. It makes no range check and returns at the first matching
         * filter whether or not the name is found.
         */
        @JvmStatic
        fun updateObjectParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Any?) {
            for (filter in info.filterListV2) {
                if (filter.filterIndex == filterIndex) {
                    val param = filter.filterParams.firstOrNull { it.name == paramName } ?: return
                    param.value = value
                    RenderLog.info(
                        "VideoEffectRenderImpl",
                        "updateParamV2ToEffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$value"
                    )
                    EffectParamCache.putObjectParam(info.effectId, param)
                    return
                }
            }
        }
    }

    /**
     * Runs only when saveInstanceState is on, no effect is present and effectFile is set; every
     * other case is logged and skipped.
     */
    /** The player's GL context was created again: the effect is recreated and its values replayed. */
    override fun onContextCreated() = tryRestoreInstanceState()

    /** The player's GL context went away: the effect's values are saved and the effect dropped. */
    override fun onContextDestroyed(contextPtr: Long) = trySaveInstanceState(contextPtr)

    fun tryRestoreInstanceState() {
        if (renderParams.saveInstanceState) {
            if (effectInfo != null) {
                RenderLog.info(getLogTag(), "tryRestoreInstanceState: ignore, effectInfo is not null")
                return
            }
            val file = effectFile
            if (file == null) {
                RenderLog.info(getLogTag(), "tryRestoreInstanceState: ignore, effectFile is null")
                return
            }
            RenderLog.info(getLogTag(), "tryRestoreInstanceState: try to reCreate effect")
            // The effect is created in place with no callback; the replay below runs only if effectInfo is
            // non-null when read right after, otherwise it is logged and skipped.
            createEffectOnGlThread(file, null)
            val params = savedParams
            val info = effectInfo
            if (info == null) {
                RenderLog.error(getLogTag(), "onRestoreParamState: ignore, effectInfo is null")
            } else {
                // Re-apply every saved parameter to the recreated effect
                val builder = StringBuilder("[")
                // A saved entry may carry several typed values; each non-null one is applied with
                // the entry's filter index and name, and a color string is first turned into RGBA
                // floats by colorConvert.
                params?.forEach { param ->
                    builder.append(param)
                    builder.append(", ")
                    param.paramValue?.let {
                        OfpPlayerEffectEngine.setFilterFloatParam(info, param.filterIndex, param.paramName, it)
                    }
                    param.paramStringValue?.let {
                        OfpPlayerEffectEngine.setFilterStringParam(param.filterIndex, param.paramName, it, info)
                    }
                    param.paramColorValue?.let {
                        OfpPlayerEffectEngine.setFilterColorParam(info, param.filterIndex, param.paramName, colorConvert(it))
                    }
                    param.paramBooleanValue?.let {
                        OfpPlayerEffectEngine.setFilterBoolParam(info, param.filterIndex, param.paramName, it)
                    }
                    param.paramIntValue?.let {
                        OfpPlayerEffectEngine.setFilterIntParam(info, param.filterIndex, param.paramName, it)
                    }
                }
                builder.append("]")
                RenderLog.info(getLogTag(), "onRestoreParamState: paramSize=${params?.size}, $builder")
            }
            // If an event handler is set, it hears of the rebuilt effect on the engine's main-looper
            // Handler.
            eventHandler?.let { handler ->
                effectEngine.mEventHandler?.post { effectInfo?.let { handler.onVideoEffectRebuild(it) } }
            }
            return
        }
        RenderLog.info(getLogTag(), "tryRestoreInstanceState: ignore, saveInstanceState=false")
    }

    /**
     * Both caches are looked up by effectInfo.effectId; with no effect the list stays empty but
     * still replaces savedParams. V1 entries are kept only if filterIndex is non-negative and
     * delta differs from value, and their value comes from paramValue?.value. V2 entries need only
     * a non-negative filterIndex and take value, cast to String, Boolean or Int.
     */
    fun trySaveInstanceState(value: Long) {
        if (renderParams.saveInstanceState) {
            val list = ArrayList<ParamSnapshot>()
            val builder = StringBuilder("[")
            val effectName = effectInfo?.effectId
            val params = if (effectName != null) {
                EffectParamCache.floatParams[effectName]?.values?.toList()
            } else {
                null
            }
            params?.forEach { param ->
                if (param.filterIndex >= 0 && param.delta != param.value) {
                    builder.append(param)
                    builder.append(", ")
                    val paramValue = param.paramValue?.value
                    list.add(
                        ParamSnapshot(
                            param.filterIndex,
                            param.name,
                            param.value,
                            paramValue as? String,
                            paramValue as? String,
                            paramValue as? Boolean
                        )
                    )
                }
            }
            val effectNameV2 = effectInfo?.effectId
            val paramsV2 = if (effectNameV2 != null) {
                EffectParamCache.objectParams[effectNameV2]?.values?.toList()
            } else {
                null
            }
            paramsV2?.forEach { param ->
                if (param.filterIndex >= 0) {
                    builder.append(param)
                    builder.append(", ")
                    val paramValue = param.value
                    list.add(
                        ParamSnapshot(
                            param.filterIndex,
                            param.name,
                            null,
                            paramValue as? String,
                            paramValue as? String,
                            paramValue as? Boolean,
                            paramValue as? Int
                        )
                    )
                }
            }
            builder.append("]")
            RenderLog.info(getLogTag(), "onSaveParamState: paramSize=${list.size}, $builder")
            savedParams = list
        } else {
            RenderLog.info("VideoEffectRenderImpl", "trySaveInstanceState: ignore, saveInstanceState=false")
        }
        // Runs whatever saveInstanceState is: the message callback is cleared, the step logged as
        // cleanReceiveMessageCallback, and effectInfo is cleared, which tryRestoreInstanceState
        // requires before it will recreate.
        val info = effectInfo
        if (info != null) {
            RenderLog.info(getLogTag(), "cleanReceiveMessageCallback")
            effectEngine.setReceiveMessageCallback(info, null)
        }
        effectInfo = null
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB, and each channel is scaled to
     * 0..1: "#80FF0000" gives 1.0, 0, 0 and alpha 128/255 ≈ 0.502. Unparseable input is logged and
     * yields four zeros.
     */
    fun colorConvert(color: String): FloatArray {
        val rgba = FloatArray(4)
        try {
            val parsed = Color.parseColor(color)
            rgba[0] = Color.red(parsed) / 255.0f
            rgba[1] = Color.green(parsed) / 255.0f
            rgba[2] = Color.blue(parsed) / 255.0f
            rgba[3] = Color.alpha(parsed) / 255.0f
            return rgba
        } catch (ex: Exception) {
            RenderLog.info(getLogTag(), "colorConvert: error($color): ${Log.getStackTraceString(ex)}")
            return rgba
        }
    }

    /**
     * The file and callback go to the posted task; the task name includes the effect file name.
     */
    override fun createEffect(effectFile: EffectFile, callback: EffectResultHandler?) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("createEffect", effectFile.displayName),
            Runnable { createEffectOnGlThread(effectFile, callback) }
        )
    }

    /**
     * Runs on the player's GL thread, where the engine's context lives. A previous effect with
     * another id is destroyed first; an effect with the same id that the engine still holds is
     * reused. The new effect gets the message callback, this render joins the context listeners
     * and, unless held, the effect is attached to the engine's render list.
     */
    fun createEffectOnGlThread(effectFile: EffectFile, callback: EffectResultHandler?) {
        if (released) return
        val lastEffect = effectInfo
        if (lastEffect != null && lastEffect.effectId != effectFile.effectId) {
            RenderLog.error(getLogTag(), "createEffect: try destroy last effect: $lastEffect")
            destroyEffect()
            effectInfo = null
        }
        val newEffect = effectInfo?.takeIf { EffectUtil.getEffect(it.effectId) != null }
            ?: effectEngine.mOfContext?.let { EffectUtil.createEffect(it, effectFile) }
        if (newEffect == null) {
            RenderLog.error(getLogTag(), "createEffect: fail")
            callback?.onResult(null)
            return
        }
        newEffect.renderId = getRenderId()
        RenderLog.info(getLogTag(), "createEffect: result=$newEffect")
        this.effectFile = effectFile
        effectInfo = newEffect
        effectEngine.setReceiveMessageCallback(newEffect, stateCallback)
        effectEngine.mListenerList.let { list ->
            synchronized(list) {
                if (!list.contains(this)) list.add(this)
            }
        }
        // The caller's preset: the mixed default when the effect has a mixed config, otherwise
        // the per-parameter presets.
        val mixedConfig = newEffect.mixedConfig
        val mixedParam = if (mixedConfig != null) callback?.getMixedDefault(newEffect, mixedConfig) else null
        if (mixedConfig != null && mixedParam != null) {
            setMixedParam(mixedConfig, mixedParam, null)
        } else {
            callback?.getFilterList(newEffect)?.filterIsInstance<EffectInfo.ParamInfo>()?.forEach { param ->
                OfpPlayerEffectEngine.setFilterFloatParam(newEffect, param.filterIndex, param.name, param.value)
                updateFloatParam(newEffect, param.filterIndex, param.name, param.value)
            }
        }
        if (!holdOnFlag) {
            effectEngine.attachEffect(newEffect, renderCallback)
        }
        callback?.onResult(newEffect)
    }

    fun taskName(vararg parts: Any?): String {
        return GlHandler.joinWithUnderscore(getLogTag(), *parts)
    }

    override fun destroyEffect() {
        if (released) return
        // The removal from the engine's listener list happens before the effectInfo check, so it
        // is done even when no effect exists; the list is locked while removing.
        effectEngine.mListenerList.let { list ->
            synchronized(list) {
                list.remove(this)
            }
        }
        val effectInfo = effectInfo ?: kotlin.run {
            RenderLog.error(getLogTag(), "destroyEffect: ignore, effectInfo is null")
            return
        }
        RenderLog.info(getLogTag(), "cleanReceiveMessageCallback")
        effectEngine.setReceiveMessageCallback(effectInfo, null)
        // Dropping both cache maps for this effect name means a later save finds nothing to keep
        // for it.
        with(EffectParamCache) {
            val effectName = effectInfo.effectId
            floatParams.remove(effectName)
            objectParams.remove(effectName)
        }
        // effectInfo is cleared before the destroy task is posted with the captured instance, so
        // calls made after this see no effect.
        this.effectInfo = null
        effectEngine.mMainHandler.post(taskName("destroy", effectInfo.effectId), Runnable {
            // Detached from the render list first, then the native effect is released.
            effectEngine.detachEffect(effectInfo)
            EffectUtil.destroyEffect(effectInfo.effectId)
        })
    }

    fun getLogTag(): String {
        return "PlayerTextureRender@$instanceId[$renderName]"
    }

    override fun getCurEffectFile(): EffectFile? = effectFile

    override fun getCurEffectInfo(): EffectInfo? = effectInfo

    /**
     * Reads effectInfo.filterList directly without posting a task. Returns the first parameter
     * named paramName in any filter whose filterIndex matches, moving on to later matching filters
     * if an earlier one lacks it; returns null if there is none.
     */
    override fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo? {
        if (released) return null
        effectInfo?.filterList?.forEach {
            if (it.filterIndex == filterIndex) {
                it.filterParams.forEach {
                    if (it.name == paramName) {
                        return it
                    }
                }
            }
        }
        return null
    }

    override fun getRenderId(): String {
        return hashCode().toString()
    }

    override fun getTextureSize(): IntArray {
        return IntArray(0)
    }

    override fun holdOn(holdOn: Boolean) {
        if (released) return
        val name = taskName("holdOn", holdOn)
        effectEngine.mMainHandler.post(
            name,
            Runnable {
                val info = effectInfo
                if (info == null) {
                    RenderLog.error(getLogTag(), "holdOn: ignore, effectInfo is null")
                    return@Runnable
                }
                // Holding takes the effect out of the render list; releasing attaches it again.
                if (holdOn) effectEngine.detachEffect(info) else effectEngine.attachEffect(info, renderCallback)
                holdOnFlag = holdOn
            }
        )
    }

    /**
     * True from when effectInfo is set until destroyEffect or trySaveInstanceState clears it.
     */
    override fun isEffectCreated(): Boolean {
        return effectInfo != null
    }

    /**
     * destroyEffect must run before released is set, since it returns at once when released is
     * true; a second release only clears effectFile again.
     */
    override fun release() {
        RenderLog.info(getLogTag(), "release")
        destroyEffect()
        effectFile = null
        released = true
    }

    override fun restartEffect() {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("restartEffect"),
            Runnable { effectInfo?.let { effectEngine.restartEffectAnimation(it) } }
        )
    }

    override fun setEffectCompatParameter(source: String) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setEffectCompatParameter"),
            Runnable { effectInfo?.let { effectEngine.sendCompatParameter(source, it) } }
        )
    }

    override fun setEffectCompatParameterV2(source: String) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setEffectCompatParameter_${requestCounter.getAndIncrement()}"),
            Runnable { effectInfo?.let { effectEngine.sendCompatParameter(source, it) } }
        )
    }

    override fun setEventHandler(callback: RenderCallback?) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setEventHandler"),
            Runnable { eventHandler = callback }
        )
    }

    override fun setFilterBoolParam(
        filterIndex: Int,
        paramName: String,
        paramValue: Boolean,
        callback: FilterCallback?
    ) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setFilterBoolParam", filterIndex, paramName, paramValue),
            Runnable {
                val info = effectInfo
                if (info != null) {
                    OfpPlayerEffectEngine.setFilterBoolParam(info, filterIndex, paramName, paramValue)
                    updateObjectParam(info, filterIndex, paramName, paramValue)
                }
                callback?.onResult(info != null)
            }
        )
    }

    override fun setFilterColorParam(
        filterIndex: Int,
        paramName: String,
        paramValue: String,
        callback: FilterCallback?
    ) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setFilterColorParam", filterIndex, paramName, paramValue),
            Runnable {
                // The colour goes to the engine as RGBA floats; without an effect nothing is sent.
                val info = effectInfo
                if (info != null) {
                    OfpPlayerEffectEngine.setFilterColorParam(info, filterIndex, paramName, colorConvert(paramValue))
                    updateObjectParam(info, filterIndex, paramName, paramValue)
                }
                callback?.onResult(info != null)
            }
        )
    }

    /**
     * Unlike the other setters, this checks effectInfo now. With no effect, the callback gets
     * false at once; otherwise the effect present at call time is handed to the task.
     */
    override fun setFilterParam(
        filterIndex: Int,
        paramName: String,
        paramValue: Float,
        callback: FilterCallback?
    ) {
        if (released) return
        (effectInfo ?: kotlin.run {
            RenderLog.error(getLogTag(), "setFilterParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }).let { effectInfo ->
            effectEngine.mMainHandler.post(
                taskName("setFilterParam", filterIndex, paramName, paramValue),
                Runnable {
                    OfpPlayerEffectEngine.setFilterFloatParam(effectInfo, filterIndex, paramName, paramValue)
                    updateFloatParam(effectInfo, filterIndex, paramName, paramValue)
                    callback?.onResult(true)
                }
            )
        }
    }

    override fun setFilterParamsV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: FilterCallback?
    ) {
        if (released) return
        // paramType 1 and 2 post an int or bool task; a value of another type reports false.
        // Type 4 posts a color task, and any other type reports false without posting.
        when (paramType) {
            1 -> {
                if (released) return
                effectEngine.mMainHandler.post(
                    taskName("setFilterIntParamV2", filterIndex, paramName, value),
                    Runnable {
                        val info = effectInfo
                        val ok = info != null && value is Int
                        if (ok) {
                            OfpPlayerEffectEngine.setFilterIntParam(info!!, filterIndex, paramName, value as Int)
                            updateObjectParam(info, filterIndex, paramName, value)
                        }
                        callback?.onResult(ok)
                    }
                )
            }
            2 -> {
                if (released) return
                effectEngine.mMainHandler.post(
                    taskName("setFilterBoolParamV2", filterIndex, paramName, value),
                    Runnable {
                        val info = effectInfo
                        val ok = info != null && value is Boolean
                        if (ok) {
                            OfpPlayerEffectEngine.setFilterBoolParam(info!!, filterIndex, paramName, value as Boolean)
                            updateObjectParam(info, filterIndex, paramName, value)
                        }
                        callback?.onResult(ok)
                    }
                )
            }
            4 -> {
                if (released) return
                effectEngine.mMainHandler.post(
                    taskName("setFilterColorParamV2", filterIndex, paramName, value),
                    Runnable {
                        val info = effectInfo
                        if (info != null) {
                            OfpPlayerEffectEngine.setFilterColorParam(info, filterIndex, paramName, colorConvert(value.toString()))
                            updateObjectParam(info, filterIndex, paramName, value)
                        }
                        callback?.onResult(info != null)
                    }
                )
            }
            else -> {
                RenderLog.error(getLogTag(), "setFilterParamsV2: ignore,not support paramType=$paramType")
                callback?.onResult(false)
            }
        }
    }

    override fun setFilterStringParam(
        filterIndex: Int,
        paramName: String,
        paramValue: String,
        callback: FilterCallback?
    ) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setFilterStringParam", filterIndex, paramName, paramValue),
            Runnable {
                val info = effectInfo
                if (info != null) {
                    OfpPlayerEffectEngine.setFilterStringParam(filterIndex, paramName, paramValue, info)
                    updateObjectParam(info, filterIndex, paramName, paramValue)
                }
                callback?.onResult(info != null)
            }
        )
    }

    override fun setMixedParam(type: EffectInfo.MixedConfig, value: Float, callback: FilterCallback?) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setMixedParam", type.effectId, value),
            Runnable {
                val info = effectInfo
                if (info == null) {
                    RenderLog.error(getLogTag(), "setMixedParam: ignore, effectInfo is null")
                    callback?.onResult(false)
                    return@Runnable
                }
                // Each mixed parameter moves from its minimum towards its default in proportion to
                // value, capped at its maximum.
                type.mixedParams.forEach { param ->
                    var mixed = (param.defValue - param.minValue) / param.def * value + param.minValue
                    if (mixed > param.maxValue) mixed = param.maxValue
                    OfpPlayerEffectEngine.setFilterFloatParam(info, param.filterIndex, param.paramName, mixed)
                    updateFloatParam(info, param.filterIndex, param.paramName, mixed)
                }
                callback?.onResult(true)
            }
        )
    }

    override fun setMixedParam(value: Float, callback: FilterCallback?) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setMixedParam", value),
            EffectTask(this, callback, value, 2)
        )
    }

    /**
     * The config goes to a posted task rather than being assigned here, so this call does not
     * itself change renderParams or saveInstanceState.
     */
    override fun setRenderParams(config: RenderParams) {
        if (released) return
        effectEngine.mMainHandler.post(
            taskName("setRenderParams", config),
            Runnable { renderParams = RenderParams(config.renderIndex, config.saveInstanceState) }
        )
    }

    /**
     * Does not check released, so it works even after release; every later getLogTag carries the
     * new name.
     */
    override fun updateRenderName(name: String) {
        RenderLog.info(getLogTag(), "updateRenderName: $name")
        renderName = name
    }
}
