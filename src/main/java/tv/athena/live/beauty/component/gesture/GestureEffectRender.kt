/*
 * Renders the gesture effects chosen in a GestureEffectRepository. It follows the repository's
 * gesture list and the screen orientation: every change removes the effects on its multi-effect
 * render and adds one effect per gesture, parsed from the gesture's resource directory (the
 * landscape directory when in landscape and one exists). Gesture identification is on while at
 * least one gesture is rendered. destroyEffect stops following, releases the render and turns
 * identification off.
 */
package tv.athena.live.beauty.component.gesture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import unnamed.BeautyLog
import unnamed.GestureItem

internal class GestureEffectRender(
    private val videoEffectService: IVideoEffectService,
    private val scope: CoroutineScope,
    private val repository: GestureEffectRepository,
    private val isLandscape: StateFlow<Boolean>
) {

    companion object {
        private const val TAG = "GestureEffectRender"
        private const val RENDER_NAME = "手势特效"
    }

    private var render: IMultiVideoEffectRender? = null

    /** Gesture id -> render id of its effect on [render]. */
    private val renderIds = HashMap<Int, String>()

    private var job: Job? = null

    /** Starts following the gesture list and orientation; a second call restarts the collector. */
    fun start() {
        job?.cancel()
        job = scope.launch {
            combine(repository.effectListFlow, isLandscape) { list, landscape -> list.orEmpty() to landscape }
                .collectLatest { (list, landscape) -> renderGestures(list, landscape) }
        }
    }

    @Synchronized
    private fun renderGestures(list: List<GestureItem>, landscape: Boolean) {
        BeautyLog.logInfo(TAG, "renderGestures: ids=${list.map { it.id }}, landscape=$landscape")
        val target = render ?: videoEffectService.createMultiEffectRender(RENDER_NAME)?.also { render = it }
        if (target == null) {
            BeautyLog.logError(TAG, "renderGestures: ignore, render is null")
            return
        }
        target.removeAllEffect()
        renderIds.clear()
        for (item in list) {
            val landscapeDir = item.landscapePath?.takeIf { landscape && it.isNotEmpty() }
            val dir = landscapeDir ?: item.resourcePath
            if (dir.isNullOrEmpty()) {
                BeautyLog.logWarn(TAG, "renderGestures: skip ${item.id}, no resource path")
                continue
            }
            val effectFile = videoEffectService.parseEffectConfig(dir, item.id.toString()).firstOrNull()
            if (effectFile == null) {
                BeautyLog.logWarn(TAG, "renderGestures: skip ${item.id}, no effect file in $dir")
                continue
            }
            renderIds[item.id] = target.addEffect(effectFile)
        }
        videoEffectService.gestureIdentifier?.enableIdentify(renderIds.isNotEmpty())
    }

    /** Holds (pauses) or releases every gesture effect on the render. */
    fun holdOnAll(hold: Boolean) {
        render?.holdOnAll(hold)
    }

    /** Stops following, removes every gesture effect and releases the render. */
    @Synchronized
    fun destroyEffect() {
        BeautyLog.logInfo(TAG, "destroyEffect: ids=${renderIds.keys}")
        job?.cancel()
        job = null
        render?.removeAllEffect()
        render?.release()
        render = null
        renderIds.clear()
        videoEffectService.gestureIdentifier?.enableIdentify(false)
    }
}
