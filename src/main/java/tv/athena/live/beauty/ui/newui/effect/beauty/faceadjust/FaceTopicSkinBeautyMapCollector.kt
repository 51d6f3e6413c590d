/*
 * Marks the emitted effect's adapter item as used exactly when its value is nonzero, so 0f marks
 * it unused; no other item changes, unlike the topic collector's alpha/Opacity pairing.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import unnamed.BeautyEffect
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "FaceAdjustEffectFragment"

class FaceTopicSkinBeautyMapCollector(val fragment: FaceAdjustEffectFragment) : FlowCollector<BeautyEffect> {

    override suspend fun emit(value: BeautyEffect) {
        with(fragment){
            val beautyEffect = value
            LogWrapper.d(TAG, "[setFaceTopicList][skinBeautyMapStateFlow] beautyEffect:$beautyEffect")
            adapter.changeBeautyItemUsed(beautyEffect.key, beautyEffect.value != 0f)
        }
    }
}
