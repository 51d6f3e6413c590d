package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BeautyList

/**
 * The local fallback beauty list and face effect, built once from DefaultBeautyListsInit and
 * LocalDefaultFaceInit.
 */
object DefaultBeautyDataHelper {
    val basicBeautySimpleEffectD0: BeautyList by lazy(DefaultBeautyListsInit)
    val simpleFaceEffectD0: ServerEffect by lazy(LocalDefaultFaceInit)
}
