/*
 * Shows at most one body effect on a video effect render that is reused between calls.
 * renderEffect first clears what is on screen. It then suspends until the resource flow emits a
 * non-null map and looks up the effect's path. It parses the config at that path and, if an entry
 * comes back, builds it on the render and keeps the resulting EffectInfo. destroyRender only
 * clears the displayed effect; the render object is kept for the next call.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import unnamed.BeautyLog
import unnamed.BodyEffect
import unnamed.EffectRenderSupport
import unnamed.RenderParams
import unnamed.StateProvider

internal class BodyEffectRender(private val scope: CoroutineScope,
                                private val effectService: IVideoEffectService,
                                private val resources: StateProvider
) {
    /**
     * Created on the first effect that resolves to a config entry, then reused.
     */
    var effectRender: IVideoEffectRender? = null
    /**
     * Reassigned on every call with a non-null effect, and set to null when no config entry is
     * found.
     */
    var effectInfo: EffectInfo? = null

    suspend fun renderEffect(effect: BodyEffect?) {
        BeautyLog.logInfo(TAG, "[renderEffect] effect:$effect")
        // Runs before any lookup, so a null effect or a failed lookup leaves nothing on screen.
        destroyRender()
        if (effect == null) {
            return
        }
        val bodyEffectPathFlow = resources.getBodyPathsFlow()
        // Suspends until the first non-null map; if the flow completes without one, the result is
        // null and nothing is built.
        val resourceDir = bodyEffectPathFlow.firstOrNull { it != null }
        val effectFile = if (resourceDir == null) {
            null
        } else {
            BeautyLog.logInfo(TAG, "[renderEffect] getBodyEffectPathFlow:$resourceDir")
            // Key example: ovoId 12, ovoName "slim" and md5 "ab" give "12_slim_ab"; a key with no
            // entry yields null.
            val body = "${effect.ovoId}_${effect.ovoName}_${effect.md5}"
            resourceDir[body]
                    ?.let {
                        BeautyLog.logInfo(TAG, "[renderEffect] body:${effect.ovoId}_${effect.ovoName}_${effect.md5}, path:$it")
                        effectService
                                .parseEffectConfig(it, effect.ovoId.toString())
                                .let { list ->
                                    if (list.isEmpty()) {
                                        null
                                    } else {
                                        // Only the first parsed entry is rendered; an empty list
                                        // yields null.
                                        list.getOrNull(0)
                                    }
                                }
                    }
        }
        BeautyLog.logInfo(TAG, "[renderEffect] effectFile:$effectFile")
        effectInfo = effectFile?.let {
            if (effectRender == null) {
                effectRender = effectService.createEffectRender("身体整形")
            } else {
                effectRender?.destroyEffect()
            }
            effectRender
                    ?.let { render ->
                        EffectRenderSupport
                                .createEffect(render,
                                        effectFile,
                                        RenderParams(700, true),
                                        { BeautyLog.logInfo(TAG, "[createRender] effect:$effect") }
                                ) as EffectInfo?
                    }
        }
        BeautyLog.logInfo(TAG, "[renderEffect] createRender finish, mEffectInfo:$effectInfo")
    }

    fun destroyRender() {
        BeautyLog.logInfo(TAG, "[destroyEffect]")
        effectRender?.destroyEffect()
    }

    companion object {
        private const val TAG = "BodyEffectRender"
    }
}
