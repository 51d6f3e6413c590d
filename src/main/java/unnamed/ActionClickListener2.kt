/*
 * Routes one click handler to many screens. Each instance pairs a target object with an integer
 * action code. onClick casts the target to the type that code expects and runs that screen's
 * response, which is mostly closing a dialog, flipping a state or invoking a stored callback.
 * Callers must pass a target of the matching type, because the unchecked cast throws
 * ClassCastException on click. Any code outside 0 to 28, negatives included, treats the target as
 * a NewRtmpFirstGuideView.
 */
package unnamed

import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker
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
import tv.athena.live.beauty.ui.bridge.commonMessageHelper
import tv.athena.live.beauty.ui.light.LightIdentifyFragment
import tv.athena.live.beauty.ui.light.LightIdentifyRepository
import tv.athena.live.beauty.ui.light.LightIdentifyTipFragment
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
            3 -> {
                // Flips the boolean read from k.b() and hands the new value to k.a. It then
                // mirrors the value onto j's selected state, so the view's selection follows the
                // last value written.
                val panel = (target as com.king.camera.scan.c)
                val torchOn = !panel.k.b()
                panel.k.a(torchOn)
                panel.j?.isSelected = torchOn
            }
            4 -> {
                // Same flip as action 3, except that d and c may be null. A null d ignores the
                // click, and a null c only skips the selected-state update.
                val panel = (target as com.king.camera.scan.d_2)
                panel.d?.let {
                    val torchOn = !it.b()
                    panel.d?.a(torchOn)
                    panel.c?.isSelected = torchOn
                }
            }
            5 -> {
                (target as BeautyEffectViewPageDialogFragment).dismiss()
            }
            6 -> {
                // The view model's goBack runs before close, so the back step is issued while the
                // fragment is still open.
                val fragment = (target as BeautyHistoryDialogViewPageFragment)
                BeautyLog.logInfo("BeautyHistoryDialogViewPageFragment", "onClick back icon")
                fragment.viewModel.goBack()
                fragment.close()
            }
            7 -> {
                // isoValue is copied from the flow's current value, so only the name changes to
                // AUTO. The report is sent after the emit.
                val iSOSetting = (target as ICameraProSetService)
                iSOSetting.isoFlow.tryEmit(IsoSetting(
                    iSOName = ISOName.AUTO,
                    isoValue = iSOSetting.isoFlow.value.isoValue,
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
            12 -> {
                // Removes the item's entry from LayoutStore by its sourceId and leaves the item
                // itself untouched.
                val item = (target as DebugVideoCanvasItem)
                LayoutStore.remove(item.sourceId)
            }
            13 -> {
                // Only notifies the content provider of a position change; with no provider set
                // the click does nothing.
                val view = (target as DraggableFloatingView)
                view.contentProvider?.onPositionChanged()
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
                val confirmTarget = (target as ConfirmTarget)
                DelayedMessageHandler.DEFAULT_TYPE
                confirmTarget.onConfirm?.invoke()
            }
            17 -> {
                // The key is marked shown before the view is hidden. GONE also removes the view
                // from layout. Action 18 does the same with the right-side key.
                val guide = (target as GuideClearAnimateFromL)
                guide.prefs.markShown("key_guide_preview_l")
                guide.setVisibility(View.GONE)
            }
            18 -> {
                val guide = (target as GuideClearAnimateFromR)
                guide.prefs.markShown("key_guide_preview_r")
                guide.setVisibility(View.GONE)
            }
            19 -> {
                // Delegates to a static helper on HomeActivity, passing the activity itself.
                HomeActivity.hideLoginMustView(target as HomeActivity)
            }
            20 -> {
                val popup = (target as PopupContainerWindow)
                PopupContainerWindow.DEFAULT_TYPE
                popup.dismiss()
            }
            21 -> {
                (target as IntelligentAdjustDialogFragment).dismissAllowingStateLoss()
            }
            22 -> {
                (target as IntelligentGuideDialogFragment).dismissAllowingStateLoss()
            }
            23 -> {
                (target as LightIdentifyFragment).apply {
                    // The report flag is true only when the light state equals Closed. A null
                    // viewModel or state makes it false, and a null repository skips the report.
                    repository?.repo?.reportLightClick(viewModel?.lightIdentifyType?.value == LightOpenState.Closed)
                    // The repository flow's value is cast to LightIdentifyRepository?. A null
                    // value skips hiding the tip, while a non-null value of another type throws
                    // ClassCastException.
                    viewModel?.let { vm ->
                        (vm.dataSource.repositoryFlow.value as LightIdentifyRepository?)?.let { lightRepository ->
                            val status = TipsStatus.Hidden
                            BeautyLog.logInfo("LightIdentifyRepository", "changeTipsStatus status = $status")
                            lightRepository.tipsStatus.tryEmit(status)
                        }
                    }
                    // Opens the tutorial page only when a tutorial value and a webLoadProvider
                    // both exist.
                    viewModel?.lightTutorial?.value?.let { webLoadProvider?.jumpWebPage(it) }
                }
            }
            24 -> {
                (target as LightIdentifyTipFragment).let { fragment ->
                    val viewModel = fragment.viewModelLazy
                    // Reading viewModelLazy.value creates the view model if it does not exist yet.
                    // The report follows the same rule as action 23.
                    fragment.repository?.repo?.reportLightClick(viewModel.value?.lightIdentifyType?.value == LightOpenState.Closed)
                    // onFinishNoTips runs before the tutorial page is opened, and it runs even
                    // when no tutorial or web provider exists.
                    fragment.onFinishNoTips.invoke()
                    viewModel.value?.lightTutorial?.value?.let { fragment.webLoadProvider?.jumpWebPage(it) }
                }
            }
            25 -> {
                (target as MaterialDatePicker<*>).apply {
                    // w is enabled only when k() reports a complete selection. n alternates
                    // between 1 and 0 on each click, and u's description names the calendar mode
                    // when n is 1 and the text input mode otherwise. n() runs last.
                    w.isEnabled = k().isSelectionComplete()
                    u.toggle()
                    n = if (n == 1) 0 else 1
                    u.setContentDescription(
                        if (n == 1) u.context.getString(R.string.mtrl_picker_toggle_to_calendar_input_mode)
                        else u.context.getString(R.string.mtrl_picker_toggle_to_text_input_mode)
                    )
                    n()
                }
            }
            26 -> {
                (target as MattingEffectViewPageDialogFragment).dismiss()
            }
            27 -> {
                // Any null along the chain counts as a false switch, which adds photos. A non-null
                // itemsFlow value of another type throws ClassCastException.
                val existMusic = ((target as MattingMineListFragment).itemsFlow?.value as MattingEffectRepository?)?.mineDataRepo?.audioSwitchFlow?.value ?: false
                if (existMusic) {
                    commonMessageHelper().showToast(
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
                val click = (target as NewRtmpFirstGuideView).onExperienceClickListener
                click?.invoke()
            }
        }
    }
}
