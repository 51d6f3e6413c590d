/*
 * Wraps an engine instance as a player texture renderer. Most operations first check the released
 * flag and then post a named task through engine.e, so effect creation, parameter changes and
 * teardown run as queued tasks. The current effect is held in effectInfo. Its parameter values are
 * mirrored in EffectParamCache, keyed by the effect name. trySaveInstanceState snapshots those
 * cached values into savedParams and drops effectInfo, and tryRestoreInstanceState later recreates
 * the effect from effectFile and replays the values. release should come last, since most calls
 * after it return early.
 */
package unnamed

import android.graphics.Color
import android.os.Handler
import android.util.Log
import java.util.concurrent.atomic.AtomicLong
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IPlayerTextureRender
import tv.athena.live.videoeffect.engine.c

/**
 * 播放器渲染
 */
class PlayerTextureRender(@JvmField val engine: c) : IPlayerTextureRender, InstanceStateHandler {
    /**
     * Hex form of hashCode, used in logTag; getRenderId uses the same hash in decimal, so a hash
     * of 255 shows as "ff" here and "255" there.
     */
    @JvmField
    val instanceId: String = Integer.toHexString(hashCode())
    @JvmField
    val renderCallback = wl3(this, 1)
    @JvmField
    var eventHandler: RenderCallback? = null
    /**
     * Kept across a save so a restore can recreate the effect; within this class only release
     * clears it.
     */
    @JvmField
    var effectFile: EffectFile? = null
    /**
     * Non-null only while an effect exists; its b is the key for both parameter caches in
     * EffectParamCache.
     */
    @JvmField
    var effectInfo: EffectInfo? = null
    /**
     * Filled by trySaveInstanceState and replayed by tryRestoreInstanceState; a restore does not
     * clear it, so each later restore replays the same list.
     */
    @JvmField
    var savedParams: ArrayList<SavedFilterParam>? = null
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
    @JvmField
    val stateCallback = fn3(this)
    @JvmField
    var restoreFlag: Boolean = false
    /**
     * Set by release; once true, createEffect, destroyEffect, the setters and getFilterParam
     * return at once, and getFilterParam returns null.
     */
    @JvmField
    var released: Boolean = false

    companion object {
        /**
         * Writes a float into the first filter of info.d whose c equals filterIndex, then caches
         * the parameter under info.b. The search stops at that first matching filter even if it
         * has no parameter with that name. A value outside [g, h] is logged as an error but still
         * written.
         */
        @JvmStatic
        fun updateParam2EffectInfo(info: EffectInfo, filterIndex: Int, paramName: String, value: Float) {
            for (filter in info.d) {
                if (filter.c == filterIndex) {
                    val param = filter.d.firstOrNull { it.d == paramName }
                    if (param != null) {
                        if (value > param.h || value < param.g) {
                            RenderLog.error(
                                "PlayerTextureRender",
                                "updateParam2EffectInfo: error, setValue out of [min, max], $param"
                            )
                        }
                        param.e = value
                        RenderLog.info(
                            "PlayerTextureRender",
                            "updateParam2EffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$value"
                        )
                        EffectParamCache.putFilterParam(info.b, param)
                    }
                    return
                }
            }
        }

        /**
         * V2 counterpart: searches info.f, writes the untyped value to param.f and caches it with
         * putFilterParamV2. It makes no range check and returns at the first matching filter
         * whether or not the name is found.
         */
        @JvmStatic
        fun updateParamV2ToEffectInfo(info: EffectInfo, filterIndex: Int, paramName: String, value: Any?) {
            for (filter in info.f) {
                if (filter.c == filterIndex) {
                    val param = filter.d.firstOrNull { it.d == paramName } ?: return
                    param.f = value
                    RenderLog.info(
                        "VideoEffectRenderImpl",
                        "updateParamV2ToEffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$value"
                    )
                    EffectParamCache.putFilterParamV2(info.b, param)
                    return
                }
            }
        }
    }

    /**
     * Runs only when saveInstanceState is on, no effect is present and effectFile is set; every
     * other case is logged and skipped.
     */
    override fun tryRestoreInstanceState() {
        if (renderParams.saveInstanceState) {
            if (effectInfo != null) {
                RenderLog.info(logTag(), "tryRestoreInstanceState: ignore, effectInfo is not null")
                return
            }
            val file = effectFile
            if (file == null) {
                RenderLog.info(logTag(), "tryRestoreInstanceState: ignore, effectFile is null")
                return
            }
            RenderLog.info(logTag(), "tryRestoreInstanceState: try to reCreate effect")
            // createEffect is called with no callback; the replay below runs only if effectInfo is
            // non-null when read right after, otherwise it is logged and skipped.
            createEffect(file, null)
            val params = savedParams
            val info = effectInfo
            if (info == null) {
                RenderLog.error(logTag(), "onRestoreParamState: ignore, effectInfo is null")
            } else {
                // Re-apply every saved parameter to the recreated effect
                val builder = StringBuilder("[")
                // A saved entry may carry several typed values; each non-null one is applied with
                // the entry's filter index and name, and a color string is first turned into RGBA
                // floats by colorConvert.
                params?.forEach { param ->
                    builder.append(param)
                    builder.append(", ")
                    param.floatValue?.let {
                        c.n(info, param.filterIndex, param.paramName, it)
                    }
                    param.stringValue?.let {
                        c.m(param.filterIndex, param.paramName, it, info)
                    }
                    param.colorValue?.let {
                        c.k(info, param.filterIndex, param.paramName, colorConvert(it))
                    }
                    param.boolValue?.let {
                        c.j(info, param.filterIndex, param.paramName, it)
                    }
                    param.intValue?.let {
                        c.l(info, param.filterIndex, param.paramName, it)
                    }
                }
                builder.append("]")
                RenderLog.info(logTag(), "onRestoreParamState: paramSize=${params?.size}, $builder")
            }
            // If an event handler is set, it is posted together with this renderer to the Handler
            // held in engine.g.
            eventHandler?.let {
                (engine.g.value as Handler).post(wm3(it, this))
            }
            return
        }
        RenderLog.info(logTag(), "tryRestoreInstanceState: ignore, saveInstanceState=false")
    }

    /**
     * Both caches are looked up by effectInfo.b; with no effect the list stays empty but still
     * replaces savedParams. V1 entries are kept only if c is non-negative and f differs from e,
     * and their value comes from i?.b. V2 entries need only a non-negative c and take f, cast to
     * String, Boolean or Int.
     */
    override fun trySaveInstanceState(value: Long) {
        if (renderParams.saveInstanceState) {
            val list = ArrayList<SavedFilterParam>()
            val builder = StringBuilder("[")
            val effectName = effectInfo?.b
            val params = if (effectName != null) {
                EffectParamCache.filterParams[effectName]?.values?.toList()
            } else {
                null
            }
            params?.forEach { param ->
                if (param.c >= 0 && param.f != param.e) {
                    builder.append(param)
                    builder.append(", ")
                    val paramValue = param.i?.b
                    list.add(
                        SavedFilterParam(
                            param.c,
                            param.d,
                            param.e,
                            paramValue as? String,
                            paramValue as? String,
                            paramValue as? Boolean
                        )
                    )
                }
            }
            val effectNameV2 = effectInfo?.b
            val paramsV2 = if (effectNameV2 != null) {
                EffectParamCache.filterParamsV2[effectNameV2]?.values?.toList()
            } else {
                null
            }
            paramsV2?.forEach { param ->
                if (param.c >= 0) {
                    builder.append(param)
                    builder.append(", ")
                    val paramValue = param.f
                    list.add(
                        SavedFilterParam(
                            param.c,
                            param.d,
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
            RenderLog.info(logTag(), "onSaveParamState: paramSize=${list.size}, $builder")
            savedParams = list
        } else {
            RenderLog.info("VideoEffectRenderImpl", "trySaveInstanceState: ignore, saveInstanceState=false")
        }
        // Runs whatever saveInstanceState is: engine.o is called with null, the step logged as
        // cleanReceiveMessageCallback, and effectInfo is cleared, which tryRestoreInstanceState
        // requires before it will recreate.
        val info = effectInfo
        if (info != null) {
            RenderLog.info(logTag(), "cleanReceiveMessageCallback")
            engine.o(info, null)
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
            RenderLog.info(logTag(), "colorConvert: error($color): ${Log.getStackTraceString(ex)}")
            return rgba
        }
    }

    /**
     * The file and callback go to the posted task; the task name includes the effect file name.
     */
    override fun createEffect(effectFile: EffectFile, callback: ResultCallback?) {
        if (released) return
        engine.e.post(
            taskName("createEffect", effectFile.name),
            ca(this, 23, effectFile, callback)
        )
    }

    fun taskName(vararg parts: Any?): String {
        return TaskQueue.buildName(logTag(), *parts)
    }

    override fun destroyEffect() {
        if (released) return
        // The removal from engine.f() happens before the effectInfo check, so it is done even when
        // no effect exists; the list is locked while removing.
        engine.f().let { list ->
            synchronized(list) {
                list.remove(this)
            }
        }
        val effectInfo = effectInfo ?: kotlin.run {
            RenderLog.error(logTag(), "destroyEffect: ignore, effectInfo is null")
            return
        }
        RenderLog.info(logTag(), "cleanReceiveMessageCallback")
        engine.o(effectInfo, null)
        // Dropping both cache maps for this effect name means a later save finds nothing to keep
        // for it.
        with(EffectParamCache) {
            val effectName = effectInfo.b
            if (effectName != null) filterParams.remove(effectName)
            if (effectName != null) filterParamsV2.remove(effectName)
        }
        // effectInfo is cleared before the destroy task is posted with the captured instance, so
        // calls made after this see no effect.
        this.effectInfo = null
        engine.e.post(taskName("destroy", effectInfo.b), xi1(23, this, effectInfo))
    }

    fun logTag(): String {
        return "PlayerTextureRender@$instanceId[$renderName]"
    }

    override fun getCurEffectFile(): EffectFile? = effectFile

    override fun getCurEffectInfo(): EffectInfo? = effectInfo

    /**
     * Reads effectInfo.d directly without posting a task. Returns the first parameter named
     * paramName in any filter whose c equals filterIndex, moving on to later matching filters if
     * an earlier one lacks it; returns null if there is none.
     */
    override fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.e? {
        if (released) return null
        effectInfo?.d?.forEach {
            if (it.c == filterIndex) {
                it.d.forEach {
                    if (it.d == paramName) {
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
        engine.e.post(
            name,
            da(12, this, holdOn)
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
        RenderLog.info(logTag(), "release")
        destroyEffect()
        effectFile = null
        released = true
    }

    override fun restartEffect() {
        if (released) return
        engine.e.post(
            taskName("restartEffect"),
            p11(this, 21)
        )
    }

    override fun setEffectCompatParameter(source: String) {
        if (released) return
        engine.e.post(
            taskName("setEffectCompatParameter"),
            vm3(this, source, 2)
        )
    }

    override fun setEffectCompatParameterV2(source: String) {
        if (released) return
        engine.e.post(
            taskName("setEffectCompatParameter_${requestCounter.getAndIncrement()}"),
            vm3(this, source, 0)
        )
    }

    override fun setEventHandler(callback: RenderCallback?) {
        if (released) return
        engine.e.post(
            taskName("setEventHandler"),
            wm3(this, callback)
        )
    }

    override fun setFilterBoolParam(
        filterIndex: Int,
        paramName: String,
        paramValue: Boolean,
        callback: FilterCallback?
    ) {
        if (released) return
        engine.e.post(
            taskName("setFilterBoolParam", filterIndex, paramName, paramValue),
            an3(this, filterIndex, paramName, paramValue, callback, 0)
        )
    }

    override fun setFilterColorParam(
        filterIndex: Int,
        paramName: String,
        paramValue: String,
        callback: FilterCallback?
    ) {
        if (released) return
        engine.e.post(
            taskName("setFilterColorParam", filterIndex, paramName, paramValue),
            ym3(this, paramValue, filterIndex, paramName, callback)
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
            RenderLog.error(logTag(), "setFilterParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }).let { effectInfo ->
            engine.e.post(
                taskName("setFilterParam", filterIndex, paramName, paramValue),
                cn3(
                    this,
                    effectInfo,
                    filterIndex,
                    paramName,
                    paramValue,
                    callback,
                    0
                )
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
        // paramType 1 and 2 post xm3 with last argument 0 or 1, under int and bool task names.
        // Type 4 posts a color task, and any other type reports false without posting.
        when (paramType) {
            1 -> {
                if (released) return
                engine.e.post(
                    taskName("setFilterIntParamV2", filterIndex, paramName, value),
                    xm3(
                        this,
                        value,
                        callback,
                        filterIndex,
                        paramName,
                        paramType,
                        0
                    )
                )
            }
            2 -> {
                if (released) return
                engine.e.post(
                    taskName("setFilterBoolParamV2", filterIndex, paramName, value),
                    xm3(
                        this,
                        value,
                        callback,
                        filterIndex,
                        paramName,
                        paramType,
                        1
                    )
                )
            }
            4 -> {
                if (released) return
                engine.e.post(
                    taskName("setFilterColorParamV2", filterIndex, paramName, value),
                    zm3(this, value, filterIndex, paramName, callback, 0)
                )
            }
            else -> {
                RenderLog.error(logTag(), "setFilterParamsV2: ignore,not support paramType=$paramType")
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
        engine.e.post(
            taskName("setFilterStringParam", filterIndex, paramName, paramValue),
            ym3(this, filterIndex, paramName, paramValue, callback)
        )
    }

    override fun setMixedParam(type: EffectInfo.c, value: Float, callback: FilterCallback?) {
        if (released) return
        engine.e.post(
            taskName("setMixedParam", type.b, value),
            bn3(this, type, callback, value, 0)
        )
    }

    override fun setMixedParam(value: Float, callback: FilterCallback?) {
        if (released) return
        engine.e.post(
            taskName("setMixedParam", value),
            lr1(this, callback, value, 2)
        )
    }

    /**
     * The config goes to a posted task rather than being assigned here, so this call does not
     * itself change renderParams or saveInstanceState.
     */
    override fun setRenderParams(config: RenderParams) {
        if (released) return
        engine.e.post(
            taskName("setRenderParams", config),
            xi1(22, this, config)
        )
    }

    /**
     * Does not check released, so it works even after release; every later logTag carries the new
     * name.
     */
    override fun updateRenderName(name: String) {
        RenderLog.info(logTag(), "updateRenderName: $name")
        renderName = name
    }
}
