/*
 * Applies a tapped face effect once the panel click interceptor allows it. The effect is marked
 * selected and updated, the panel dialog cache is hidden, and the adapter is made non-interactive.
 * The effect is then applied through the face view model, and the item's download state tracks the
 * attempt: downloading while it runs, restored on failure, downloaded otherwise.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.component.common.interceptPanelItemClick
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun FaceAdjustEffectFragment.applyFaceEffect(item: IFaceItem, pos: Int) {
    // Only an explicit false from the interceptor stops the apply; any other result continues.
    if (interceptPanelItemClick(
            beautyContext = beautyContext,
            panelName = PanelItemPanelType.Beauty,
            actionType = PanelItemActionType.ApplyEffect,
            currentEffect = item.getServerEffect(),
            groupId = "0"
        ) == false
    ) {
        return
    }
    faceViewModel?.setSelectedEffect(item.getServerEffect())
    viewModel?.updateEffect(item.getServerEffect())
    viewModel?.panelDialogCache?.setVisible(false)
    if (viewModel?.panelDialogCache?.isVisible() != true) {
        adapter.setInteractive(interactive = false)
    }

    viewModel?.statisticsReport?.reportEffectApplied(item.getServerEffect().id, item.getServerEffect().name)
    // Callers must pass a FaceEffectItem, since this cast throws for any other kind.
    item as IFaceItem.FaceEffectItem
    // The state is saved so a failed apply restores exactly what was shown before.
    val lastDownLoadType = item.downloadType
    if (item.downloadType == DownLoadType.UnDownLoad) {
        item.downloadType = DownLoadType.DownLoading
        adapter.notifyItemChanged(pos)
    }
    val result = faceViewModel?.applyEffect(item.getServerEffect())
    // A null result, which happens when faceViewModel is null, takes the success branch.
    if (result is Result.Failure) {
        item.downloadType = lastDownLoadType
        adapter.notifyItemChanged(pos)
        LogWrapper.d("FaceAdjustEffectFragment", "${result.message ?: "应用特效出错~"}")
    } else {
        LogWrapper.d("FaceAdjustEffectFragment", "应用特效成功~")
        item.downloadType = DownLoadType.IsDownLoaded
        adapter.notifyItemChanged(pos)
    }
}
