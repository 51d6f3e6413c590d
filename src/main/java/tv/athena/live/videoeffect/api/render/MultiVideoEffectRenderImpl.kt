/*
 * Keeps a set of effect renders, one per effect, in a concurrent map keyed by render id, and
 * passes each per-id call on to the matching render. addEffect reuses a render that already shows
 * the same effect file, or else builds a new RenderEffectImpl and gives it the explicit or default
 * render params. Missing ids are logged, and any callback gets a failure result. Render-param
 * changes are posted to the engine's renderer and read the map only when the task runs.
 */
package tv.athena.live.videoeffect.api.render

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.videoeffect.api.EffectInfo
import unnamed.EffectFile
import unnamed.EffectResultHandler
import unnamed.EventHandlerAdapter
import unnamed.FilterCallback
import unnamed.Logger2
import unnamed.RenderEffectImpl
import unnamed.RenderParams
import unnamed.GlHandler
import unnamed.VideoEffectProducer

class MultiVideoEffectRenderImpl(
    private var renderName: String,
    private val engine: VideoEffectProducer
) : IMultiVideoEffectRender {

    var eventHandler: EventHandler? = null
        private set

    override fun setEventHandler(handler: EventHandler?) {
        Logger2.info(logTag, "setEventHandler: $handler")
        eventHandler = handler
    }

    /**
     * Fallback params for renders that addEffect creates without explicit params. setRenderParams
     * replaces them inside its posted task.
     */
    var defaultRenderParams: RenderParams? = null

    /**
     * Built from the identity hash code so that log lines from instances with the same renderName
     * stay apart.
     */
    private val hexId = Integer.toHexString(hashCode())

    private val mRenderList by lazy {
        ConcurrentHashMap<String, IVideoEffectRender>()
    }

    init {
        Logger2.info(logTag, "render new instance")
    }

    private fun applyEffect(
        id: String,
        render: IVideoEffectRender,
        effectFile: EffectFile,
        callback: EffectResultHandler?
    ) {
        Logger2.info(logTag, "createEffect: renderId=$id, api=$render, file=${effectFile.describe()}")
        render.createEffect(effectFile, callback)
        // Set after createEffect so the render's events reach this object tagged with the render
        // id.
        render.setEventHandler(EventHandlerAdapter(this, id))
    }

    override fun addEffect(
        effectFile: EffectFile, renderParams: RenderParams?, callback: EffectResultHandler?
    ): String {
        Logger2.info(logTag, "addEffect: totalCount=${mRenderList.size}, file=$effectFile")

        // With renderName "main" and displayName "beauty", the id is "main-beauty".
        val id = "$renderName-${effectFile.displayName}"

        var render: IVideoEffectRender? = null

        // Matching uses equality of the current effect file, so re-adding the same file gives back
        // the existing render and its id instead of making a new one. The first match in the map's
        // iteration order wins.
        for (i in mRenderList) {
            if (i.value.getCurEffectFile() == effectFile) {
                Logger2.info("MultiVideoEffectRenderImpl", "Hit exist render: ${i.value}")
                render = i.value
                break
            }
        }

        if (render == null) {
            val renderImpl = RenderEffectImpl(id, engine)
            render = renderImpl
            mRenderList.put(renderImpl.getRenderId(), renderImpl)?.let {
                it.destroyEffect()
                it.setEventHandler(null)
            }

            (renderParams ?: defaultRenderParams)?.let {
                renderImpl.setRenderParams(it)
            }
        }

        // Uses render.renderId rather than id, because a reused render keeps the id it was created
        // with.
        applyEffect(render.getRenderId(), render, effectFile, callback)

        return render.getRenderId()
    }

    /**
     * Rebuilt on each access so that log lines show a renamed renderName.
     */
    private val logTag: String
        get() = buildString {
            append("MultiVideoEffectRenderImpl")
            append('@')
            append(hexId)
            append('[')
            append(renderName)
            append(']')
        }

    override fun checkRenderIdExist(renderId: String): Boolean {
        return mRenderList[renderId] != null
    }

    override fun getAllEffectInfo(): List<EffectInfo> {
        val result = mutableListOf<EffectInfo>()
        mRenderList.values.forEach {
            it.getCurEffectInfo()?.let { effectInfo ->
                result.add(effectInfo)
            }
        }
        return result
    }

    override fun getCurEffectFile(renderId: String): EffectFile? {
        return mRenderList[renderId]?.getCurEffectFile()
    }

    override fun getCurEffectInfo(renderId: String): EffectInfo? {
        return mRenderList[renderId]?.getCurEffectInfo()
    }

    override fun getFilterParam(
        renderId: String,
        typeValue: Int,
        fileName: String
    ): EffectInfo.ParamInfo? {
        return mRenderList[renderId]?.getFilterParam(typeValue, fileName)
    }

    override fun getRenderIds(): List<String> {
        val list = mutableListOf<String>()
        mRenderList.values.forEach {
            list.add(it.getRenderId())
        }
        return list
    }

    override fun holdOn(renderId: String, lock: Boolean) {
        mRenderList[renderId]?.holdOn(lock)
    }

    override fun holdOnAll(lock: Boolean) {
        // Iterates over a snapshot list, so renders added or removed during the loop do not change
        // which renders are locked.
        mRenderList.values.toList().forEach {
            it.holdOn(lock)
        }
    }

    override fun isEffectCreated(renderId: String): Boolean {
        return mRenderList[renderId]?.isEffectCreated() ?: false
    }

    override fun release() {
        Logger2.info(logTag, "release: $mRenderList")
        // Releases every render and then empties the map. Unlike removeEffect, it neither calls
        // destroyEffect nor detaches event handlers.
        mRenderList.forEach {
            it.value.release()
        }
        mRenderList.clear()
    }

    override fun removeAllEffect() {
        Logger2.info(logTag, "removeAllEffect")
        // The map's key enumeration is weakly consistent, so removing entries while looping does
        // not throw.
        for (key in mRenderList.keys()) {
            removeEffect(key)
        }
    }

    override fun removeEffect(renderId: String) {
        Logger2.info(logTag, "removeEffect: id=$renderId")
        // The render leaves the map before teardown, so lookups by id no longer reach it. Clearing
        // its handler then stops its events from being forwarded.
        mRenderList.remove(renderId)?.let {
            it.destroyEffect()
            it.setEventHandler(null)
        } ?: let {
            Logger2.info(logTag, "removeEffect: id=$renderId, ignore, render not found")
        }
    }

    override fun restartEffect(renderId: String) {
        mRenderList[renderId]?.restartEffect()
    }

    override fun setEffectCompatParameter(renderId: String, parameter: String) {
        mRenderList[renderId]?.setEffectCompatParameter(parameter) ?: let {
            Logger2.error(logTag, "setEffectCompatParameter: ignore, render not exist! renderId=$renderId")
        }
    }

    override fun setFilterParam(
        renderId: String,
        typeValue: Int,
        fileName: String,
        progress: Float,
        callback: FilterCallback?
    ) {
        mRenderList[renderId]?.setFilterParam(typeValue, fileName, progress, callback)
            ?: let {
            Logger2.error(logTag, "setFilterParam: ignore, render not exist! renderId=$renderId")
            // An unknown id is reported as failure through onResult(false).
            callback?.onResult(false)
        }
    }

    override fun setMixedParam(
        renderId: String,
        mixedConfig: EffectInfo.MixedConfig,
        progress: Float,
        callback: FilterCallback?
    ) {
        mRenderList[renderId]?.setMixedParam(mixedConfig, progress, callback) ?: let {
            Logger2.error(logTag, "setMixedParam: ignore, render not exist! renderId=$renderId")
            callback?.onResult(false)
        }
    }

    override fun setMixedParam(
        renderId: String,
        progress: Float,
        callback: FilterCallback?
    ) {
        mRenderList[renderId]?.setMixedParam(progress, callback) ?: let {
            Logger2.error(logTag, "setMixedParam: ignore, render not exist! renderId=$renderId")
            callback?.onResult(false)
        }
    }

    override fun setRenderParam(
        renderId: String,
        params: RenderParams
    ) {
        // The lookup runs inside the posted task, so a render removed before the task runs is
        // skipped without an error.
        engine.renderer.post(
            GlHandler.joinWithUnderscore("setRenderParams", renderId, params)
        ) {
            mRenderList[renderId]?.setRenderParams(params)
        }
    }

    override fun setRenderParams(params: RenderParams) {
        engine.renderer.post(
            GlHandler.joinWithUnderscore("setRenderParams", params)
        ) {
            // The default is only set when the task runs, so an addEffect that runs before then
            // still uses the earlier defaults.
            defaultRenderParams = params
            mRenderList.values.forEach {
                it.setRenderParams(params)
            }
        }
    }

    override fun updateEffect(renderId: String, effectFile: EffectFile, callback: EffectResultHandler?) {
        Logger2.info(logTag, "updateEffect: renderId=$renderId, totalCount=${mRenderList.size}, file=$effectFile")
        mRenderList[renderId]?.let { render ->
            applyEffect(renderId, render, effectFile, callback)
        } ?: let {
            Logger2.warn(logTag, "updateEffect: ignore, render not exist! renderId=$renderId")
            // An unknown id gives onResult(null) instead of creating a render; only addEffect adds
            // to the map.
            callback?.onResult(null)
        }
    }

    override fun updateRenderName(newName: String) {
        Logger2.info(logTag, "updateRenderName: $newName")
        // The new name affects ids built later and the log tag, while existing map keys stay as
        // they were.
        renderName = newName
        mRenderList.forEach {
            it.value.updateRenderName(newName)
        }
    }

}
