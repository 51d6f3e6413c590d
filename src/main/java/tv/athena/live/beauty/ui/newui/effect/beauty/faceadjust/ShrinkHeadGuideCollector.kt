/*
 * Shows a confirm dialog for the shrink-head first-use guide when true arrives, then resets that
 * tip status through the face view model. False values only get logged.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import unnamed.BodyWarning
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import unnamed.ConfirmDialogConfig
import tv.athena.live.beauty.utils.LogWrapper
import com.yy.yycampro.home.main.beauty.user.BeautyLogger

// Shows the shrink-head first-use guide dialog, then resets the tip status
class ShrinkHeadGuideCollector(private val fragment: FaceAdjustEffectFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        BeautyLogger.logValue("shrinkHeadFirstUseGuideTipsStatus:", "FaceAdjustEffectFragment", value)
        val resourceAdapter = fragment.beautyContext?.commonService?.resourceAdapter
        if (!value) return
        // The message and confirm text come from string resources. The dialog resource is applied
        // only when the beauty context supplies a resource adapter.
        val builder = ConfirmDialogConfig(fragment.getString(2131886907))
        if (resourceAdapter != null) {
            builder.dialogResource = resourceAdapter.getDialogResource()
        }
        builder.setConfirmText(fragment.getString(2131886926))
        // No cancel text is set, so the config carries only a confirm action.
        builder.cancelText = null
        CommonDialogService.showConfirmDialog(fragment.childFragmentManager, builder)
        // The tip reset is requested right after the dialog is shown, and it is skipped when no
        // face view model is available.
        fragment.getFaceViewModel()?.let { model ->
            LogWrapper.d("FaceAdjustEffectViewModel", "[resetShrinkHeadFirstUseGuideTipsStatus]")
            model.getTipsManager().resetTips(BodyWarning.ShrinkHeadFirstUseGuide)
        }
    }
}
