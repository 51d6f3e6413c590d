/*
 * Marks each emitted effect's adapter item as used when its value is nonzero, then clears the
 * opposite item of the alpha/Opacity pair.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import unnamed.BeautyEffect
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "FaceAdjustEffectFragment"

class FaceTopicBeautyEffectCollector(val fragment: FaceAdjustEffectFragment) : FlowCollector<BeautyEffect> {

    override suspend fun emit(value: BeautyEffect) {
        with(fragment) {
            val beautyEffect = value
            adapter.changeBeautyItemUsed(beautyEffect.key, beautyEffect.value != 0f)
            // Example: alpha at 0.5 marks alpha used and Opacity unused; any other key, such as
            // Opacity at 0.3, marks itself and clears alpha.
            val isTexture = beautyEffect.key == "alpha"
            LogWrapper.d(TAG, "[setFaceTopicList]isTexture:$isTexture, beautyEffect:$beautyEffect")
            if (isTexture) {
                adapter.changeBeautyItemUsed("Opacity", false)
            } else {
                adapter.changeBeautyItemUsed("alpha", false)
            }
        }
    }
}
