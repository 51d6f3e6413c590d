/*
 * Converts seek-bar progress to a percent for the current face beauty parameter, then applies the
 * Beauty modify type to the params store.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.ui.business.effect.toPercent

internal suspend inline fun updateFaceBeautyProgress(
    fragment: BeautyEffectViewPageFragment,
    progress: Int,
) {
    fragment.viewModel?.changeCurEditFaceBeautyParamProgress(progress.toPercent())
    fragment.beautyParams?.store?.applyModifyType(ModifyType.Beauty)
}
