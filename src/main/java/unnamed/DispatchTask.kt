/*
 * Runs one of many deferred actions on a Runnable's thread, chosen by the integer kind, and casts
 * the two untyped arguments to the types that action expects before calling the matching
 * component. The caller must pair each kind with objects of exactly those types, or the cast
 * throws ClassCastException when the task runs rather than when it is built. The task keeps no
 * state beyond its three constructor values, and no branch shares data with another. Many branches
 * only forward the pair unchanged to a static helper on the first object's class, and the others
 * carry small pieces of UI, logging or bookkeeping logic.
 */
package unnamed

import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.imagecapture.RequestWithCallback
import androidx.camera.core.imagecapture.TakePictureManager
import androidx.camera.core.imagecapture.TakePictureRequest
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.processing.SurfaceProcessorWithExecutor
import androidx.camera.video.VideoCapture
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView

import com.google.common.util.concurrent.j1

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
import com.yy.yycampro.video.adapter.thunder.ThunderVideoOutput

import com.calronex.usb.UsbCameraChannel

import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext.MultiTextFakerViewGroup
import tv.athena.live.videoeffect.api.EffectInfo
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.RequestJob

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
            0 -> {
                val cb = first as ResourcesCompat.FontCallback
                val tf = second as Typeface
                // Hands the callback and typeface to the static helper as they are, and this
                // branch adds no logic of its own.
                ResourcesCompat.FontCallback.a(cb, tf)
            }
            1 -> {
                val task = first as RequestJob
                val svc = second as RevenueService
                // Only a request whose run() returns true is stored in pendingRequests under its
                // seq() value, so a failed send is logged with its command and never tracked.
                if (task.run()) {
                    Logger4.info("RevenueService", String.format("sendRequest Seq = %s", task.seq()))
                    svc.pendingRequests[task.seq()] = task
                } else {
                    Logger4.error("RevenueService", "sendRequest run failed Command:" + task.command())
                }
            }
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
                val executor = ScreenProjectionExecutors.cachedPool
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
            7 -> {
                val adapter1 = first as SimpleBasePlayer
                val listenableFuture = second as j1
                SimpleBasePlayer.l(adapter1, listenableFuture)
            }
            8 -> {
                val adapter1 = first as SingleWidgetPreviewFragment
                val it = second as ResourceItem
                // Nothing happens without a binding, and the preview is changed only while the
                // fragment is still added.
                adapter1.binding?.let { binding ->
                    val preview = binding.previewWidget
                    if (adapter1.isAdded()) {
                        preview.setResourceItem(it)
                        preview.setTouchHandlingEnabled(true)
                        adapter1.updateLandState()
                    }
                }
            }
            9 -> {
                val adapter1 = first as SphericalGLSurfaceView
                val it = second as SurfaceTexture
                SphericalGLSurfaceView.b(adapter1, it)
            }
            10 -> {
                val adapter1 = first as ViewGroup
                val self = second as StickerDragFakerFragment
                // Only a MultiTextSticker tag is handled, so any other tag, or none, makes this
                // branch do nothing.
                val sticker = adapter1.getTag() as? StickerData.Sticker.MultiTextSticker
                if (sticker != null) {
                    val text2 = sticker.textItemSecond
                    val text1 = sticker.textItemFirst
                    val screenWidth = DialogUtils.displayMetrics.widthPixels
                    val screenHeight = ScreenUtils.screenHeight
                    BeautyLog.logInfo("StickerDragFakerFragment", "updateMultiTextItemPosition screenWidth " + screenWidth + ", screenHeight = " + screenHeight)
                    // Child 0 drives the first text item and child 1 the second, and any further
                    // children are located but ignored.
                    for (i in 0 until adapter1.childCount) {
                        val child = adapter1.getChildAt(i)
                        val loc = IntArray(2)
                        child.getLocationOnScreen(loc)
                        if (i == 0) {
                            // Positions are stored as fractions of the screen, for example a child
                            // at screen x 540 on a width of 1080 gives an X percent of 0.5.
                            text1.setXPercent(loc[0].toFloat() / screenWidth.toFloat())
                            text1.setYPercent(loc[1].toFloat() / screenHeight.toFloat())
                        }
                        if (i == 1) {
                            text2.setXPercent(loc[0].toFloat() / screenWidth.toFloat())
                            text2.setYPercent(loc[1].toFloat() / screenHeight.toFloat())
                        }
                    }
                    // The render refresh comes after both items are updated so it draws the new
                    // positions, and it is skipped if any link in the chain is null.
                    self.stickerViewModel?.currentKind()?.stickerEffectRender?.refresh()
                    BeautyLog.logInfo("StickerDragFakerFragment", "updateMultiTextItemPosition " + sticker)
                }
            }
            11 -> {
                val adapter1 = first as MultiTextFakerViewGroup
                val parentView = second as ViewGroup?
                val builder = StringBuilder("updateLayoutParams===getLeft=")
                // Only logs the view's left and top and the parent's left, which is logged as null
                // when there is no parent view, and no layout is changed.
                StringHelpers.appendValueAndLog(
                    builder.append(adapter1.getLeft())
                        .append(", getTop=").append(adapter1.getTop())
                        .append(", parentView.left="),
                    parentView?.getLeft(),
                    "StickerDragFakerFragment"
                )
            }
            // This branch and the camera branches up to kind 18 only forward their two objects to
            // a static helper of the first object's class.
            12 -> {
                val adapter1 = first as SurfaceProcessorWithExecutor
                val it = second as SurfaceOutput
                SurfaceProcessorWithExecutor.a(adapter1, it)
            }
            13 -> {
                val adapter1 = first as SurfaceProcessorWithExecutor
                val it = second as SurfaceRequest
                SurfaceProcessorWithExecutor.b(adapter1, it)
            }
            14 -> {
                val adapter1 = first as TakePictureManager
                val it = second as RequestWithCallback
                TakePictureManager.b(adapter1, it)
            }
            15 -> {
                val adapter1 = first as TakePictureRequest
                val it = second as ImageCaptureException
                TakePictureRequest.a(adapter1, it)
            }
            16 -> {
                val adapter1 = first as TakePictureRequest
                val it = second as ImageProxy
                TakePictureRequest.c(adapter1, it)
            }
            17 -> {
                val adapter1 = first as TakePictureRequest
                val it = second as Bitmap
                TakePictureRequest.d(adapter1, it)
            }
            18 -> {
                val adapter1 = first as TakePictureRequest
                val it = second as ImageCapture.OutputFileResults
                TakePictureRequest.b(adapter1, it)
            }
            19 -> {
                val adapter1 = first as ThunderImpl
                val it = second as Context
                ThunderImpl.initThunderEngineOnMain(adapter1, it)
            }
            20 -> {
                val cb = first as ThunderVideoOutput
                val err = second as ThunderOutputError
                // runCatching swallows any exception from the state callback, so a failing
                // listener cannot break the thread running this task, and the result is dropped.
                runCatching { cb.stateCallback.invoke(err) }
            }
            21 -> {
                val adapter1 = first as SurfaceRenderer
                val device = second as UsbDevice
                Log.v("USBMonitor", "processConnect:device=" + device.deviceName)
                // A render surface is created only the first time a device connects, and a repeat
                // connect for the same device keeps the existing surface.
                val surface = adapter1.surfaces[device] as SurfaceRenderer.RenderSurface?
                if (surface == null) {
                    adapter1.surfaces.put(device, SurfaceRenderer.RenderSurface(adapter1, device))
                }
            }
            22 -> {
                val channel = first as UsbCameraChannel
                val message = second as BeautyEffectViewPageFragment.CameraMessage
                // The message's fields are passed one by one, and the length argument is always
                // the data's full size.
                channel.listener.onVirtualCameraMessage(message.cid, message.traceId, message.type, message.data, message.data.size)
            }
            23 -> {
                val adapter1 = first as VideoCapture
                val it = second as DeferrableSurface
                VideoCapture.c(adapter1, it)
            }
            24 -> {
                val adapter1 = first as RenderEffectImpl
                val info = second as EffectInfo
                // The same effect info is synced first and then updated, in that order.
                adapter1.engine.syncEffect(info)
                adapter1.engine.updateEffect(info)
            }
            25 -> {
                val adapter1 = first as RenderEffectImpl
                val params = second as RenderParams
                val extra = params.renderIndex
                // The stored value is a new RenderParams built from only renderIndex and
                // saveInstanceState, not the instance passed in.
                adapter1.renderParams = RenderParams(extra, params.saveInstanceState)
            }
            26 -> {
                val adapter1 = first as VideoExportThread
                val msg = second as String
                // Reports the message with error code -5, and does nothing when no listener is
                // set.
                adapter1.listener?.onError(-5, msg)
            }
            27 -> {
                val adapter1 = first as VideoRendererEventListener.EventDispatcher
                val it = second as VideoSize
                VideoRendererEventListener.EventDispatcher.f(adapter1, it)
            }
            28 -> {
                val adapter1 = first as VideoRendererEventListener.EventDispatcher
                val t = second as Exception
                VideoRendererEventListener.EventDispatcher.b(adapter1, t)
            }
            else -> {
                // Kind 29 lands here, and so does any other value that no earlier branch matches,
                // so an unknown kind still casts first to EventDispatcher.
                val adapter1 = first as VideoRendererEventListener.EventDispatcher
                val decoderName = second as String
                VideoRendererEventListener.EventDispatcher.i(adapter1, decoderName)
            }
        }
    }
}
