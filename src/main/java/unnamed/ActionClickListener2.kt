/*
 * Routes one click handler to many screens. Each instance pairs a target object with an integer
 * action code. onClick casts the target to the type that code expects and runs that screen's
 * response, which is mostly closing a dialog, flipping a state or invoking a stored callback.
 * Callers must pass a target of the matching type, because the unchecked cast throws
 * ClassCastException on click. Any code without a branch below, negatives included, treats the
 * target as a NewRtmpFirstGuideView.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResManagerFragment
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResRemoteFragment
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService
import com.yy.yycampro.home.main.ui.bottom.ISOName
import com.yy.yycampro.home.main.ui.bottom.IsoSetting
import com.yy.yycampro.home.main.ui.debug.DraggableFloatingView
import com.yy.yycampro.home.main.ui.guide.GuideClearAnimateFromL
import com.yy.yycampro.home.main.ui.guide.GuideClearAnimateFromR
import com.yy.yycampro.home.main.ui.guide.NewRtmpFirstGuideView
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpCloudGuideDialog
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.component.ui.newui.effect.history.BeautyHistoryDialogViewPageFragment
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogFragment
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentAdjustDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentGuideDialogFragment
import tv.athena.live.beauty.ui.newui.effect.gesture.GestureEffectDialogFragment
import tv.athena.live.beauty.R

/**
 * Both properties are fixed at construction, so one instance always performs the same action on
 * the same object.
 */
class ActionClickListener2(
    val target: Any,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
            // where dismiss would throw IllegalStateException.
            0 -> {
                (target as ResourceAddWidgetFragment).dismissAllowingStateLoss()
            }
            1 -> {
                (target as AudioResManagerFragment).dismiss()
            }
            2 -> {
                (target as AudioResRemoteFragment).dismiss()
            }
            5 -> {
                (target as BeautyEffectViewPageDialogFragment).dismiss()
            }
            6 -> {
                // The view model's goBack runs before close, so the back step is issued while the
                // fragment is still open.
                val fragment = (target as BeautyHistoryDialogViewPageFragment)
                BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick back icon")
                fragment.viewModel.recoverBeautyConfig()
                fragment.safeDismiss()
            }
            7 -> {
                // isoValue is copied from the flow's current value, so only the name changes to
                // AUTO. The report is sent after the emit.
                val iSOSetting = (target as ICameraProSetService)
                iSOSetting.ISOFlow.tryEmit(IsoSetting(
                    isoName = ISOName.AUTO,
                    isoValue = iSOSetting.ISOFlow.value.isoValue,
                    System.currentTimeMillis()
                ))
                StatisticsReporter2.reportEvent("60142176", null)
            }
            // Codes 8, 9 and 10 behave identically: the target is a no-argument lambda that is
            // invoked directly.
            8 -> {
                (target as () -> Unit)()
            }
            9 -> {
                (target as () -> Unit)()
            }
            10 -> {
                (target as (() -> Unit))()
            }
            11 -> {
                (target as EditDialogFragment).dismissAllowingStateLoss()
            }
            13 -> {
                // Only notifies the content provider of a position change; with no provider set
                // the click does nothing.
                val view = (target as DraggableFloatingView)
                view.contentProvider?.onFloatingViewClick()
            }
            14 -> {
                (target as GestureEffectDialogFragment).dismiss()
            }
            15 -> {
                // confirmed is already true by the time the dismissal is processed. showPanel then
                // runs only when both dialogHost and mattingComponent are non-null.
                val dialog = (target as GreenMattingSettingDialogFragment)
                dialog.confirmed = true
                dialog.dismissAllowingStateLoss()
                dialog.dialogHost?.let { host ->
                    dialog.mattingComponent?.showPanel(host, null)
                }
            }
            16 -> {
                // A null onConfirm leaves the click without effect.
                val confirmTarget = (target as RtmpObsGuideFragment)
                confirmTarget.onConfirm?.invoke()
            }
            17 -> {
                // The key is marked shown before the view is hidden. GONE also removes the view
                // from layout. Action 18 does the same with the right-side key.
                val guide = (target as GuideClearAnimateFromL)
                guide.prefs.setFlag("key_guide_preview_l")
                guide.setVisibility(View.GONE)
            }
            18 -> {
                val guide = (target as GuideClearAnimateFromR)
                guide.prefs.setFlag("key_guide_preview_r")
                guide.setVisibility(View.GONE)
            }
            19 -> {
                // Delegates to a static helper on HomeActivity, passing the activity itself.
                HomeActivity.hideLoginMustView(target as HomeActivity)
            }
            20 -> {
                val popup = (target as PopupContainerWindow)
                popup.dismiss()
            }
            21 -> {
                (target as IntelligentAdjustDialogFragment).dismissAllowingStateLoss()
            }
            22 -> {
                (target as IntelligentGuideDialogFragment).dismissAllowingStateLoss()
            }
            26 -> {
                (target as MattingEffectViewPageDialogFragment).dismiss()
            }
            27 -> {
                // Any null along the chain counts as a false switch, which adds photos. A non-null
                // itemsFlow value of another type throws ClassCastException.
                val existMusic = ((target as MattingMineListFragment).getItemsFlow()?.value as MattingEffectRepository?)?.mineDataRepo?.audioSwitchFlowWrapper?.value ?: false
                if (existMusic) {
                    toastService().showToast(
                        0,
                        target.getString(R.string.bt_light_online_image_exist_toast)
                    )
                } else {
                    target.addLocalPhotos()
                }
            }
            28 -> {
                (target as NewRtmpCloudGuideDialog).let {
                    it.dismissAllowingStateLoss()
                    it.guideController?.invoke()
                    it.guideController = null
                }
            }
            else -> {
                // Fallback for every unlisted code: invokes the view's experience callback only
                // when one is set.
                val click = (target as NewRtmpFirstGuideView).onExperienceClick
                click?.invoke()
            }
        }
    }
}
