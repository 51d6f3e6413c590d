/*
 * Clears the current edit item when the panel dialog cache reports the panel as expanded, or
 * whenever the call comes from a click.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun FaceAdjustEffectFragment.hideExpand(isClick: Boolean) {
    if (viewModel?.panelDialogCache?.isExpanded == true || isClick) {
        getFaceViewModel()?.let { model ->
            LogWrapper.d("FaceAdjustEffectViewModel", "[updateCurEditItemIsNull]")
            model.getEditItemRepository()?.setCurEditItem(null, false)
        }
    }
}
