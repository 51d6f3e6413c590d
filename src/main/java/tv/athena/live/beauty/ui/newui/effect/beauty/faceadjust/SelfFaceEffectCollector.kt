/*
 * Adds the user's own face item to the list when a non-null face effect is emitted, and removes it
 * when the value is null. A non-null value of another type fails the cast.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import unnamed.FaceEffect
import tv.athena.live.beauty.utils.LogWrapper

class SelfFaceEffectCollector<T>(private val fragment: FaceAdjustEffectFragment) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        val effect = value as FaceEffect?
        LogWrapper.d("FaceAdjustEffectFragment", "[setFaceTopicList][selfFaceEffect] face effect:$effect")
        this@SelfFaceEffectCollector.fragment.listAdapter.addOrRemoveSelfItem(effect != null)
    }
}
