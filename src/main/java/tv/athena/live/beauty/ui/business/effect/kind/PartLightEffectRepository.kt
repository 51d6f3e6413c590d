/*
 * Holds the effect item being edited and the current face effect as state flows, and exposes their
 * param and useParams as state flows derived in the given scope. Updates go through tryEmit, which
 * on a MutableStateFlow always succeeds and replaces the value at once.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.live.beauty.utils.FlowUtils

import unnamed.BeautyLog
import unnamed.EditEffectItem
import unnamed.FaceEffect

class PartLightEffectRepository(private val scope: CoroutineScope) {

    private val editEffectItemFlow = MutableStateFlow<EditEffectItem?>(null)
    val faceEffectFlow = MutableStateFlow<FaceEffect?>(null)

    /**
     * These follow their sources and read null while the source is null.
     */
    val curEditEffectParam = FlowUtils.mapToStateFlow(editEffectItemFlow, scope) { it }
    val curFaceEffectUseParams = FlowUtils.mapToStateFlow(faceEffectFlow, scope) { it?.paramsFlow?.value }

    fun updateEditEffectItem(editEffectItem: EditEffectItem?) {
        BeautyLog.logInfo(TAG, "[updateEditEffectItem] editEffectItem:${editEffectItem}")
        editEffectItemFlow.tryEmit(editEffectItem)
    }

    fun updateFaceEffect(faceEffect: FaceEffect?) {
        BeautyLog.logInfo(TAG, "[updateFaceEffect] faceEffect:${faceEffect}")
        faceEffectFlow.tryEmit(faceEffect)
    }

    companion object {
        private const val TAG = "PartLightEffectRepository"
    }
}
