/*
 * Routes a click to one of many UI behaviours, chosen by an integer action code, and casts target
 * and payload to the types that code expects. Each branch reads state from the target, uses the
 * payload as an item, view or callback, and calls back into the owning fragment, adapter, panel or
 * view. The listener keeps no state of its own: toggle flags, debounce timestamps and selections
 * all live in the target. Callers must pair each code with the matching target and payload types,
 * or the casts throw ClassCastException on click. The last branch builds a popup menu whose
 * entries are themselves listeners with code 24.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.WidgetData
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.utils.publessconfig.AdditionLink
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.home.databinding.GuideFragmentNewUserBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResManagerFragment
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResRemoteFragment
import com.yy.yycampro.home.main.resourcelibrary.audio.RemoveAudioItemAction
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.VideoWidgetView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.home.main.ui.displayset.CameraSettingsController
import com.yy.yycampro.home.main.ui.displayset.DisplaySetItemData
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment
import com.yy.yycampro.home.main.ui.guide.GuideStartwayView
import com.yy.yycampro.home.main.ui.view.CameraProSliderSetView
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.resourcelibrary.config.ResourceConfigView
import com.yy.yycampro.person.main.person.PersonBaseActivity

import kotlin.jvm.internal.Ref

import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryListAdapter
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustListAdapter
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColorAdapter

/**
 * action picks the branch in onClick. target and payload are untyped so one class can serve every
 * branch, and each code fixes what they must be.
 */
class ActionClickListener(
    val action: Int,
    val target: Any?,
    val payload: Any?
) : View.OnClickListener {

    /**
     * Used for stabilization buttons: it maps to code 7 with the panel as target and the mode as
     * payload, and the button argument is not stored.
     */
    internal constructor(panel: StabilizationPanel, button: RadioButton, mode: CameraStabilizationMode) : this(7, panel, mode)

    override fun onClick(view: View) {
        when (action) {
            1 -> {
                val fragment = target as AudioResManagerFragment
                val textView = payload as TextView
                val adapter = fragment.adapter
                if (adapter != null) {
                    // toSet makes a snapshot, so the confirm callback keeps the current selection
                    // even if the adapter's selection changes while the dialog is open. A null
                    // adapter or an empty selection makes the click do nothing.
                    val selected = adapter.selectedIds.toSet()
                    if (selected.isNotEmpty()) {
                        val count = selected.size
                        val content = fragment.getString(2131886397)
                        val childFragmentManager = fragment.childFragmentManager
                        val title = fragment.getString(2131886777)
                        // Nothing is removed here; the count and the snapshot go to
                        // BatchRemoveConfirmCallback together with the text view.
                        DialogHelper.showTwoButtonDialog(
                            childFragmentManager, title, content, false, null, null,
                            RemoveAudioItemAction(fragment, textView, count, selected),
                            null
                        )
                    }
                }
            }
            // Code 2 passes the payload, which may be null, as the category id.
            2 -> (target as AudioResRemoteFragment).selectCategory(payload as Long?)
            4 -> {
                val sliderView = target as CameraProSliderSetView
                val listener = payload as View.OnClickListener
                val contentView: View? = sliderView
                if (contentView != null) {
                    // The image inside the content view is clicked first, so its own handling runs
                    // before the payload listener. A null content view or a missing child skips
                    // this step.
                    contentView.findViewById<ImageView>(2131362815)?.performClick()
                }
                // The payload listener receives the slider view, not the clicked view.
                listener.onClick(sliderView)
            }
            5 -> {
                val controller = target as CameraSettingsController
                val settingAction = payload as CameraSettingAction
                // The controller's flag is flipped first, and the report value, button selection
                // and callback all follow the new state. For example, wasOn false gives swth_ste
                // "1", isSelected true and invoke(true).
                val wasOn = controller.isSwitchOn
                controller.isSwitchOn = !wasOn
                StatisticsReporter.report("60143604", mapOf("swth_ste" to if (!wasOn) "1" else "0"))
                controller.binding.iconThree.isSelected = controller.isSwitchOn
                settingAction.invoke(controller.isSwitchOn)
            }
            6 -> {
                val editText = target as EditText
                val dialog = payload as EditDialogFragment
                // After trimming, input made only of spaces is empty, so it is logged as invalid
                // and the dialog stays open.
                val newName = editText.text.toString().trim()
                if (newName.isEmpty() || newName.isBlank()) {
                    BeautyLog.logError("CommonEditDialogFragment", "newName:$newName is invalid")
                } else {
                    val bundle = Bundle()
                    // The trimmed name goes as a fragment result under edit_request_key to the
                    // parent fragment manager. Dismissal then allows state loss, so it does not
                    // throw after state has been saved.
                    bundle.putString("bundle_key_edit_result", newName)
                    dialog.parentFragmentManager.setFragmentResult("edit_request_key", bundle)
                    dialog.dismissAllowingStateLoss()
                }
            }
            7 -> {
                val panel = target as StabilizationPanel
                val mode = payload as CameraStabilizationMode
                // The api comes from the panel's provider and may be null.
                val api = panel.apiProvider.invoke() as IThunderApi?
                // -2 when the api is not ready, -1 when the call throws
                val code = runCatching {
                    // A null api that passes the readiness check makes the safe call yield null
                    // rather than a number.
                    if (StabilizationPanel.isApiReady(api)) api?.setCameraStabilizationMode(mode) else -2
                }.getOrDefault(-1)
                // Any code other than 0, null included, selects the failure text, which embeds the
                // code; 0 selects the accepted text. refresh runs afterwards in both cases.
                panel.tipText.text = if (code == null || code != 0)
                    "\u672a\u53d7\u7406\uff08$code\uff09\uff0c\u4fdd\u7559\u539f\u8bf7\u6c42"
                else
                    "\u8bf7\u6c42\u5df2\u53d7\u7406\uff0c\u5b9e\u9645\u6a21\u5f0f\u53ef\u80fd\u6ede\u540e\u6570\u5e27"
                panel.refresh()
            }
            // Code 11 selects the display item, passing true as the second argument.
            11 -> (target as DisplaySettingDialogFragment).selectItem(payload as DisplaySetItemData, true)
            12 -> {
                val adapter = target as FaceAdjustListAdapter
                val item = payload as EffectListItem
                // The position comes from indexOf, so it is -1 if the item is no longer in items,
                // and points at the first equal item if items holds duplicates.
                adapter.itemClickListener.invoke(item, adapter.items.indexOf(item), view)
            }
            // Code 14 hands the step list to GuideStartwayView.showNextStep.
            14 -> GuideStartwayView.showNextStep(target as GuideStartwayView, payload as ArrayList<GuideStartwayRes>)
            16 -> {
                val flipped = target as Ref.BooleanRef
                val frag = payload as IntelligentShapeCalculateFragment
                // The shared BooleanRef makes clicks alternate. When it is true, the test effect
                // runs with true and the flag becomes false, so the next click passes false and
                // sets it back. A null view model still flips the flag.
                if (flipped.element) {
                    frag.viewModel?.test(true)
                    flipped.element = false
                } else {
                    frag.viewModel?.test(false)
                    flipped.element = true
                }
            }
            17 -> {
                val frag = target as MicSettingsDialog
                val btn = payload as AppCompatImageView
                (frag.activity as? HomeActivity)?.checkAudioPermissions(
                    onResult = { SwitchLambda(2, btn, frag)(it) }
                )
            }
            18 -> {
                val adapter = target as OvoMallAdapter
                val item = payload as OvoMallItem
                // Code 18 forwards the item to the adapter's listener.
                adapter.listener.onUnusual(item)
            }
            19 -> {
                val activity = target as PersonBaseActivity
                val link = payload as AdditionLink
                // The click is reported with the link name before the link url opens in
                // WebViewActivity.
                PersonBaseActivity.reportReplacementEvent("user/additional_link/open", link.name)
                WebViewActivity.open(activity, link.url)
            }
            20 -> {
                val adapter = target as ResourceAdapter
                val item = payload as ResourceItem
                val resType = adapter.resourceType
                // The update goes through the current activity, and only when it is a HomeActivity
                // with a workspace view; otherwise the click is dropped.
                val current = ActivityTracker.currentActivity
                val host = if (current is HomeActivity) current else null
                if (host != null && host.getWorkspaceView() != null) {
                    host.updateResourceConfig(resType, item)
                }
            }
            21 -> {
                val adapter = target as ResourceAdapter
                // Same as code 20, but the payload is a widget item.
                val item = payload as ResourceItem.WidgetItem
                val resType = adapter.resourceType
                val current = ActivityTracker.currentActivity
                val host = if (current is HomeActivity) current else null
                if (host != null && host.getWorkspaceView() != null) {
                    host.updateResourceConfig(resType, item)
                }
            }
            22 -> {
                val configView = target as ResourceConfigView
                val block = payload as (View) -> Unit
                val now = System.currentTimeMillis()
                // ignore repeated clicks within 500 ms
                if (now - configView.lastChangeTime < 500) return
                // Only accepted clicks update the timestamp, and it lives on the view, so every
                // listener on it shares the window. For example, clicks at 1000 and 1300 ms run
                // once, and a third at 1600 ms runs again.
                configView.lastChangeTime = now
                block(view)
            }
            23 -> {
                val adapter = target as RtmpQuickFillAdapter
                val rtmpData = payload as RtmpQuickFillData
                // A null onItemClick makes the click do nothing.
                adapter.onItemClick?.invoke(rtmpData)
            }
            24 -> {
                val block = target as () -> Unit
                val helper = payload as ImagePopupHelper
                // The entry's action runs before the popup is dismissed; a null popupWindow is
                // skipped.
                block()
                helper.popupWindow?.dismiss()
            }
            25 -> {
                val adapter = target as StickerTextColorAdapter
                val item = payload as StickerTextColorAdapter.ColorItem
                // This keeps a single selection: every item is cleared, the clicked one is set,
                // and the list is redrawn before mItemClick receives the color.
                adapter.items?.forEach { it.selected = false }
                item.selected = true
                adapter.notifyDataSetChanged()
                adapter.mItemClick(item.color)
            }
            26 -> {
                val videoView = target as VideoWidgetView
                val icon = payload as AppCompatImageView
                // Sound is toggled on the view, and the icon and volume (1.0 on, 0.0 off) follow
                // the new value. A null video view only skips the volume step.
                videoView.soundEnabled = !videoView.soundEnabled
                icon.setImageResource(
                    if (videoView.soundEnabled) 2131231359 else 2131231358
                )
                videoView.customVideoView?.setVolume(if (videoView.soundEnabled) 1.0f else 0.0f)
                LogHelper.logValue("onWidgetBound: openSound = ", "VideoWidgetView", videoView.soundEnabled)
            }
            27 -> {
                val adapter = target as EffectAdapter
                val effect = payload as VoiceChangerEffect
                adapter.onClick(effect)
            }
        }
    }
}
