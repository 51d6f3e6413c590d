/*
 * Wraps callback-based effect render calls as suspend functions and updates filter parameters on a
 * render.
 */
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

object EffectRenderSupport {

    fun setFilterParams(
        render: IVideoEffectRender,
        logTag: String,
        filterTag: String,
        value: Float,
        effectInfo: EffectInfo,
    ) {
        // Every filter in the effect is scanned. Within each filter, only the first parameter
        // whose name equals filterTag is changed, so several filters may each be updated. Filters
        // with no match are skipped.
        for (filterInfo in effectInfo.filterList) {
            val param = filterInfo.filterParams.find { it.name == filterTag }
            if (param != null) {
                val filterIndex = param.filterIndex
                // The new value is written into the effect model as well as pushed to the render,
                // so the model reflects what was applied.
                param.value = value
                BeautyLog.logInfo(logTag, "[setFilterParams] set filter params filterIndex=$filterIndex, value=$value , param =$param")
                render.setFilterParam(filterIndex, param.name, value, null)
            }
        }
    }

    suspend fun createEffect(
        render: IVideoEffectRender,
        effectFile: EffectFile?,
        renderParams: RenderParams,
        callbackWrapper: ((Any?) -> Unit)? = null
    ): Any? {
        // A null file returns null at once, without touching the render or suspending.
        if (effectFile == null) {
            return null
        }
        // Render params are applied before createEffect, so the created effect is built with them.
        render.setRenderParams(renderParams)
        // The coroutine suspends until the callback completes the continuation, and createEffect
        // returns the value it resumes with. callbackWrapper is passed to the callback alongside
        // the continuation.
        return suspendCancellableCoroutine { continuation ->
            render.createEffect(effectFile, EffectRenderCallback(callbackWrapper, ContinuationCallback(continuation)))
        }
    }

    suspend fun addOrUpdateEffect(
        render: IMultiVideoEffectRender,
        renderId: String?,
        effectFile: EffectFile?,
        renderParams: RenderParams
    ): Any? {
        if (effectFile == null) {
            return null
        }
        return suspendCancellableCoroutine { continuation ->
            val callback = ResumingEffectResultHandler(ContinuationCallback(continuation))
            // An update happens only when renderId is non-null and the render already knows it;
            // otherwise the effect is added with renderParams. On the update path renderParams is
            // not used, and unlike createEffect, setRenderParams is never called here.
            if (renderId != null && render.checkRenderIdExist(renderId)) {
                render.updateEffect(renderId, effectFile, callback)
            } else {
                render.addEffect(effectFile, renderParams, callback)
            }
        }
    }
}
