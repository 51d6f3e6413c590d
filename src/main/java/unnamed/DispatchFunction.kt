/*
 * Packs many unrelated one-argument callbacks into one function object. The kind field picks a
 * branch, target is cast to that branch's receiver, and the argument is cast to its expected type.
 * Some branches compute a value such as a string, boolean, double, int or future; the others
 * perform a side effect and return Unit. Each kind below has its own branch, and any other kind
 * falls through to the world-cup material notification. The casts are unchecked, so a kind paired
 * with the wrong target or a wrong or null argument throws at the cast.
 */
package unnamed

import android.view.View
import android.view.WindowManager
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.ThunderVideoEncoderParam
import com.yy.AiWorldCupSrv.domain.pb.nano.WorldCupMaterialPb
import com.yy.lpfm2.live.membership.domain.promotion.nano.Lpfm2LiveMembershipClient
import com.yy.yycampro.baselib.framework.webview.WebViewCenterDialogFragment
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.home.impl.thunder.ThunderImpl
import com.yy.yycampro.home.impl.vip.VipServiceImpl
import com.yy.yycampro.home.impl.worldcup.WorldCupMaterialServiceImpl
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService
import com.yy.yycampro.home.main.ui.bottom.RecordPanelFragment
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpQuickFileDialogFragment
import com.yy.yycampro.home.main.ui.touch.TouchAreaFragment
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEvent
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import com.yy.yycampro.person.main.person.ScanLoginResultActivity
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import com.yy.yycampro.video.source.usb.UsbVideoSource
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlin.math.abs
import tv.athena.klog.api.KLog
import java.util.concurrent.CompletableFuture

/**
 * Single function object whose behaviour is selected by [kind]; [target] is the captured receiver.
 */
class DispatchFunction(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val target = this.target
        return when (kind) {
            // Formats one descriptor element as "name: typeName" for the element at the given
            // index.
            0 -> {
                val descriptor = target as SerialDescriptor
                val index = value as Int
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            // Starts recording only when the record service is registered, but dismisses the panel
            // in either case.
            2 -> {
                val fragment = target as RecordPanelFragment
                val tag = fragment.getTAG()
                KLog.i(tag, "initView: \u70b9\u51fb\u5f00\u59cb\u5f55\u5236")
                val service = AxisCenter.getService(IMediaRecordService::class.java)
                service?.startRecord(RecordConfig(fragment.recordFormat, fragment.bitrate))
                fragment.dismissNow()
                Unit
            }
            // Passes the selected item's label and value to the callback if one is set, then
            // dismisses without failing after state has been saved.
            6 -> {
                val fragment = target as RtmpQuickFileDialogFragment
                val item = value as RtmpQuickFillData
                fragment.onServerSelected?.invoke(item.name, item.url)
                fragment.dismissAllowingStateLoss()
                Unit
            }
            // Logs the confirm result, then posts the follow-up work to the UI thread, since this
            // callback may arrive on another thread.
            7 -> {
                val activity = target as ScanLoginResultActivity
                val result = value as QrLoginResult
                KLog.i("ScanLoginResultActivity", "qrLoginConfirm callback: $result")
                activity.runOnUiThread(DispatchTask(4, result, activity))
                Unit
            }
            // Identity branch: the argument is ignored and target is returned.
            9 -> target
            10 -> (target as Array<Any?>).contains(value)
            11 -> (target as Collection<*>).contains(value)
            12 -> (target as List<*>).contains(value)
            // Only a HomeActivity host is handled, and the click is passed through its login
            // check. Any other host does nothing.
            13 -> {
                val fragment = target as StartModeNdiFragment
                val view = value as View
                val activity = fragment.activity
                if (activity is HomeActivity) {
                    activity.checkLogin("clickStartNDI") { DispatchLambda(activity, 16, view, fragment).invoke(it) }
                }
                Unit
            }
            15 -> ThunderImpl.handleFuture(target as ThunderImpl, value as CompletableFuture<*>)
            // Copies width, height, frame rate and bitrate into a fresh parameter object and
            // returns whatever the engine call returns.
            16 -> {
                val engine = target as ThunderEngine
                val config = value as ThunderEncoderConfig
                val param = ThunderVideoEncoderParam()
                param.width = config.width
                param.height = config.height
                param.frameRate = config.fps
                param.bitrate = config.bitrateKbps
                engine.setVideoEncoderParameters(param, null)
            }
            // Shows a confirmation dialog only while a recording is in progress; otherwise nothing
            // happens. Its right button stops the recording (ServiceFactory kind 22).
            17 -> {
                val fragment = target as TouchAreaFragment
                val service = AxisCenter.getService(IMediaRecordService::class.java)
                if (service != null && service.isRecording) {
                    fragment.parentFragmentManager.showTwoButtonDialog(
                        fragment.getString(2131886777), fragment.getString(2131887651), false,
                        fragment.getString(2131887650), null, { ServiceFactory(22).invoke() }, null
                    )
                }
                Unit
            }
            // Returns the distance between a format's pixel count and the target pixel count. A
            // zero pixel count gets Double.MAX_VALUE, the largest possible distance. Example: a
            // target of 921600 and a 640x480 format give 614400.0.
            20 -> {
                val selector = target as FrameFormat
                val format = value as FrameFormat
                if (format.pixelCount() == 0) Double.MAX_VALUE
                else abs(format.pixelCount() - selector.pixelCount()).toDouble()
            }
            // Removes the source while holding the factory's monitor, so the removal is
            // serialized with other code that synchronizes on the factory.
            22 -> {
                val registry = target as UsbPreviewSourceFactory
                val source = value as UsbVideoSource
                synchronized(registry) {
                    registry.sources.remove(source)
                }
                Unit
            }
            // Queues pipeline work on its executor and returns the future from submit.
            23 -> {
                val pipeline = target as VideoGlPipeline
                pipeline.glExecutor.submit(PipelineTask(pipeline, 0))
            }
            24 -> VipServiceImpl.onMembershipNotice(
                target as VipServiceImpl,
                value as Lpfm2LiveMembershipClient.MembershipNoticeUnicast
            )
            // Logs the dropped effect and emits a short-record event to the manager's event stream
            // without suspending.
            25 -> {
                val manager = target as VoiceChangerManager
                val effect = value as VoiceChangerEffect
                KLog.i("VoiceChangerManager", "record too short, dropped: effect=" + effect.id)
                val event = VoiceChangerEvent.RecordTooShort(effect)
                manager.eventBus.tryEmit(event)
                Unit
            }
            26 -> WebViewCenterDialogFragment.adjustWindowParams(
                target as WebViewCenterDialogFragment,
                value as WindowManager.LayoutParams
            )
            27 -> WebViewFullScreenDialogFragment.adjustWindowParams(
                target as WebViewFullScreenDialogFragment,
                value as WindowManager.LayoutParams
            )
            28 -> WebViewHeightDialogFragment.adjustWindowParams(
                target as WebViewHeightDialogFragment,
                value as WindowManager.LayoutParams
            )
            else -> WorldCupMaterialServiceImpl.onMaterialNotify(
                target as WorldCupMaterialServiceImpl,
                value as WorldCupMaterialPb.PWorldCupMaterialNotify
            )
        }
    }
}
