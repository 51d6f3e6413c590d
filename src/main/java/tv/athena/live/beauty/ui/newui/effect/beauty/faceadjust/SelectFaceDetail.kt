/*
 * Handles a tap on a face detail item once the panel click interceptor allows it. The effect is
 * selected and updated, the panel dialog cache is hidden, adapter interaction is disabled, and the
 * selection is reported to statistics and the face view model. For body parameters, the
 * shrink-head topic also shows a one-time guide tip, tracked by a boolean in default shared
 * preferences.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.component.common.interceptPanelItemClick
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import unnamed.BodyWarning
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.isBodyParam

internal suspend fun FaceAdjustEffectFragment.selectFaceDetail(item: IFaceItem) {
    // Unlike applying an effect, the interceptor here receives the effect's own group id.
    if (interceptPanelItemClick(
            beautyContext = beautyContext,
            panelName = PanelItemPanelType.Beauty,
            actionType = PanelItemActionType.SelectDetailItem,
            currentEffect = item.getServerEffect(),
            groupId = item.getServerEffect().groupBid
        ) == false
    ) {
        return
    }

    faceViewModel?.setSelectedEffect(item.getServerEffect())
    viewModel?.updateEffect(item.getServerEffect())
    viewModel?.panelDialogCache?.setVisible(false)
    // This also runs when the view model or its cache is null.
    if (viewModel?.panelDialogCache?.isVisible() != true) {
        adapter.setInteractive(interactive = false)
    }
    viewModel?.statisticsReport?.reportEffectSelected(item.getServerEffect().id, item.getServerEffect().name)
    faceViewModel?.onEffectSelected(item.getServerEffect())
    if (item.getServerEffect().isBodyParam()) {
        faceViewModel?.let { model ->
            val effect = item.getServerEffect()
            LogWrapper.d("FaceAdjustEffectViewModel", "[handleGuideWhenBodyParam] effect:$effect")
            // The shrink-head guide is shown only the first time
            if (effect.isBodyParam() && effect.topicName == "ShrinkHeadIntensity") {
                val hasGuide = getDefaultSharedPreferences().getBoolean("sp_key_shrink_head_body_use_guide", false)
                if (!hasGuide) {
                    model.getTipsController().showTips(BodyWarning.ShrinkHeadFirstUseGuide)
                    // apply() updates the in-memory preferences at once, so the next selection
                    // already reads true.
                    getDefaultSharedPreferences().edit().putBoolean("sp_key_shrink_head_body_use_guide", true).apply()
                }
                // hasGuide holds the value read before the write, so on first use this logs false.
                LogWrapper.d(
                    "FaceAdjustEffectViewModel",
                    "[handleGuideWhenBodyParam] topicName:${effect.topicName}, hasGuide:$hasGuide"
                )
            }
        }
    }
}
