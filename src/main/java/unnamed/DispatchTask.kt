/*
 * Runs one of many deferred actions on a Runnable's thread, chosen by the integer kind, and casts
 * the two untyped arguments to the types that action expects before calling the matching
 * component. The caller must pair each kind with objects of exactly those types, or the cast
 * throws ClassCastException when the task runs rather than when it is built. The task keeps no
 * state beyond its three constructor values, and no branch shares data with another. One branch
 * forwards the pair to a static helper on the first object's class, and the others carry small
 * pieces of UI, logging, engine or bookkeeping logic.
 */
package unnamed

import android.content.Context
import android.hardware.usb.UsbDevice
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.utils.ext.MessageExt
import com.yy.yycampro.home.R
import com.yy.yycampro.home.impl.thunder.ThunderImpl
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import com.yy.yycampro.home.main.resourcelibrary.workspace.SingleWidgetPreviewFragment
import com.yy.yycampro.home.main.ui.RightPanelAreaFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.PendingCallbackHolder
import com.yy.yycampro.home.main.screenrecord.ProducerReleaseTask
import com.yy.yycampro.person.main.person.ScanLoginResultActivity

import com.calronex.usb.UsbCameraChannel
import com.calronex.usb.UsbProtocol

import tv.athena.live.videoeffect.api.EffectInfo

/**
 * Runnable that performs one of several deferred actions, chosen by [kind], on [first] and [second].
 */
class DispatchTask(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val frag = first as RightPanelAreaFragment
                val target = second as LinearLayout
                // A detached fragment or one hosted by another activity yields null through the
                // safe cast, and the branch then does nothing.
                val home = frag.getActivity() as? HomeActivity
                if (home != null) {
                    // A missing view makes findViewById return null, and the safe call then skips
                    // setRightRect, but a view of another type under that id would make the cast
                    // throw.
                    val view = home.findViewById<View>(R.id.main_bottom_id) as LaunchGuideBackgroundView?
                    view?.setRightRect(target)
                }
            }
            3 -> {
                val holder = first as PendingCallbackHolder
                val token = second as PendingCallbackHolder.Token
                // Gives the token back to the holder, and clearIfPending alone decides whether
                // anything is cleared.
                holder.clearIfPending(token)
            }
            4 -> {
                val r = first as QrLoginResult
                val act = second as ScanLoginResultActivity
                // The event is reported before the lifecycle check, so it is recorded even if the
                // activity is already going away, with "0" meaning success and "1" failure.
                StatisticsReporter2.reportEvent("60143531", mapOf("eft_type" to (if (r.isSuccess) "0" else "1")))
                // Messages and finish() are skipped once the activity is finishing or destroyed,
                // because that screen is no longer in front of the user.
                if (!act.isFinishing() && !act.isDestroyed()) {
                    if (r.isSuccess) {
                        val string = act.getString(2131887547)
                        MessageExt.showMessage(string, false)
                        act.finish()
                    } else {
                        LogUtil.logWithValue("qrLoginConfirm 失败：", r.description, "ScanLoginResultActivity")
                        // On failure a message appears only when errMsg is non-null, and the
                        // activity stays open with cancelled set back to false.
                        r.errMsg?.let { MessageExt.showMessage(it, false) }
                        act.cancelled = false
                    }
                }
            }
            5 -> {
                val oldThread = first as Thread?
                val create = second as ProducerReleaseTask
                var interrupted = false
                // The previous thread must be fully dead before create runs, so join is called
                // again after each interrupt until isAlive is false, and a null thread skips the
                // wait.
                while (oldThread != null && oldThread.isAlive) {
                    try {
                        oldThread.join()
                    } catch (ignored: InterruptedException) {
                        // The interrupt is recorded instead of rethrown so that the wait goes on
                        // until the old thread ends.
                        interrupted = true
                    }
                }
                try {
                    create.invoke()
                } finally {
                    // Restores the interrupt flag after create runs, even if create throws, so
                    // code higher up still sees that the thread was interrupted.
                    if (interrupted) Thread.currentThread().interrupt()
                }
            }
            6 -> {
                val pv = first as View
                val helper = second as ImagePopupHelper
                // Measuring with no constraints gives the popup content its natural size before it
                // is shown, which the edge checks below need.
                pv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val pw = pv.getMeasuredWidth()
                val ph = pv.getMeasuredHeight()
                val anchor = helper.anchorView
                val aw = anchor.getWidth()
                val ah = anchor.getHeight()
                val loc = IntArray(2)
                anchor.getLocationOnScreen(loc)
                val ax = loc[0]
                val ay = loc[1]
                val ctx = helper.context
                val sw = ctx.getResources().getDisplayMetrics().widthPixels
                val sh = ctx.getResources().getDisplayMetrics().heightPixels
                val margin = DisplayUtils.dpToPxInt(5)
                // By default the popup's left edge sits at the anchor's horizontal centre, margin
                // pixels below the anchor.
                var x = aw / 2
                var y = margin
                // Example: a screen 1080 wide, an anchor at x 900 and 200 wide, and a popup 300
                // wide give x = 100, and 900 + 100 + 300 = 1300 > 1080, so x becomes -200 and the
                // popup ends at the anchor's centre.
                if (ax + x + pw > sw) x -= pw
                // showAsDropDown offsets from the anchor's bottom, so subtracting ah, ph and
                // margin puts the popup above the anchor; with anchor y 1800, height 100, popup
                // 200, margin 10 and screen 2000, the sum 2110 overflows and y becomes -310.
                if (ay + ah + y + ph > sh) y = -(ph + ah + margin)
                // Nothing is shown when the helper has no popupWindow.
                helper.popupWindow?.showAsDropDown(anchor, x, y, Gravity.START)
            }
            8 -> {
                val previewFragment = first as SingleWidgetPreviewFragment
                val it = second as ResourceItem
                // Nothing happens without a binding, and the preview is changed only while the
                // fragment is still added.
                previewFragment.binding?.let { binding ->
                    val preview = binding.previewWidget
                    if (previewFragment.isAdded()) {
                        preview.bind(it, null)
                        previewFragment.updateLandState()
                    }
                }
            }
            19 -> {
                val thunder = first as ThunderImpl
                val it = second as Context
                ThunderImpl.initThunderEngineOnMain(thunder, it)
            }
            21 -> {
                val renderer = first as SurfaceRenderer
                val device = second as UsbDevice
                Log.v("USBMonitor", "processConnect:device=" + device.deviceName)
                // A render surface is created only the first time a device connects, and a repeat
                // connect for the same device keeps the existing surface.
                val surface = synchronized(renderer.surfaces) { renderer.surfaces.firstOrNull { it.device == device } }
                if (surface == null) {
                    synchronized(renderer.surfaces) { renderer.surfaces.add(renderer.RenderSurface(device, null)) }
                }
            }
            22 -> {
                val channel = first as UsbCameraChannel
                val message = second as UsbProtocol.CameraMessage
                // The message's fields are passed one by one, and the length argument is always
                // the data's full size.
                channel.listener.onVirtualCameraMessage(message.cid, message.traceId, message.type, message.data, message.data.size)
            }
            24 -> {
                val effectImpl = first as RenderEffectImpl
                val info = second as EffectInfo
                // The effect is detached from the render list first and then destroyed
                // (the engine's removeEffect detaches, its addEffect destroys).
                effectImpl.engine.removeEffect(info)
                effectImpl.engine.addEffect(info)
            }
            25 -> {
                val effectImpl = first as RenderEffectImpl
                val params = second as RenderParams
                val extra = params.renderIndex
                // The stored value is a new RenderParams built from only renderIndex and
                // saveInstanceState, not the instance passed in.
                effectImpl.renderParams = RenderParams(extra, params.saveInstanceState)
            }
            26 -> {
                val exportThread = first as VideoExportThread
                val msg = second as String
                // Reports the message with error code -5.
                exportThread.listener.onError(-5, msg)
            }
        }
    }
}
