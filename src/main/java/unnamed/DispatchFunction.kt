/*
 * Packs many unrelated one-argument callbacks into one function object. The kind field picks a
 * branch, target is cast to that branch's receiver, and the argument is cast to its expected type.
 * Some branches compute a value such as a string, boolean, double, int or future; the others
 * perform a side effect and return Unit. Kinds 0 to 28 have their own branches, and any other kind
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
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.framework.webview.WebViewCenterDialogFragment
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.home.impl.camera.ThunderCameraService
import com.yy.yycampro.home.impl.thunder.ThunderImpl
import com.yy.yycampro.home.impl.vip.VipServiceImpl
import com.yy.yycampro.home.impl.worldcup.WorldCupMaterialServiceImpl
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.screenrecord.ThunderScreenRecordCompositeVideoSource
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
import kotlin.jvm.internal.TypeReference
import kotlin.math.abs
import kotlin.reflect.KTypeProjection
import kotlin.sequences.`SequencesKt___SequencesKt$minus$2`
import kotlin.sequences.`SequencesKt___SequencesKt$minus$3`
import kotlin.sequences.`SequencesKt___SequencesKt$minus$4`
import tv.athena.klog.api.KLog
import java.util.concurrent.CompletableFuture
import androidx.camera.video.internal.encoder.EncoderConfig
import com.yy.yycampro.video.source.usb.UsbDeviceRegistry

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
                val descriptor = target as TypeDescriptor
                val index = value as Int
                descriptor.elementName(index) + ": " + descriptor.elementDescriptor(index).typeName()
            }
            // Adds two elements to the builder: "type", using the string descriptor, and "value",
            // a contextual descriptor named after the base class. It then copies the serializer's
            // annotations onto the builder.
            1 -> {
                val serializer = target as PolymorphicTypeSerializer
                val builder = value as DescriptorBuilder
                BuiltinSerializers.stringSerializer(String.Companion)
                DescriptorBuilder.element(builder, "type", StringTypeSerializer.DESCRIPTOR)
                DescriptorBuilder.element(
                    builder, "value",
                    DescriptorFactory.build(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        ContextualKindHolder.INSTANCE.kind,
                        arrayOf<TypeDescriptor>()
                    )
                )
                builder.annotations = serializer.annotations
                Unit
            }
            // Starts recording only when the record service is registered, but dismisses the panel
            // in either case.
            2 -> {
                val fragment = target as RecordPanelFragment
                val tag = fragment.TAG
                KLog.i(tag, "initView: \u70b9\u51fb\u5f00\u59cb\u5f55\u5236")
                val service =
                    ServiceRegistry.INSTANCE.getService(IMediaRecordService::class.java) as IMediaRecordService?
                service?.startRecord(RecordRequest(fragment.recordType, fragment.recordOptions))
                fragment.dismissNow()
                Unit
            }
            // Kinds 3 and 4 forward to the same handler, one with a position and the other with a
            // resource item.
            3 -> {
                val handler = target as ResourceSelectionHandler
                val position = value as Int
                handler.invoke(position)
                Unit
            }
            4 -> {
                val handler = target as ResourceSelectionHandler
                val item = value as ResourceItem
                handler.invoke(item)
                Unit
            }
            // Sets the dialog window height to 70% of the screen height, truncated. Example: 2400
            // px gives 1680.
            5 -> {
                val fragment = target as HeightLimitedDialogFragment
                val params = value as WindowManager.LayoutParams
                params.height = (fragment.resources.displayMetrics.heightPixels * 0.7f).toInt()
                Unit
            }
            // Passes the selected item's label and value to the callback if one is set, then
            // dismisses without failing after state has been saved.
            6 -> {
                val fragment = target as RtmpQuickFileDialogFragment
                val item = value as QuickFileItem
                fragment.onFileSelected?.invoke(item.label, item.value)
                fragment.dismissAllowingStateLoss()
                Unit
            }
            // Logs the confirm result, then posts the follow-up work to the UI thread, since this
            // callback may arrive on another thread.
            7 -> {
                val activity = target as ScanLoginResultActivity
                val result = value as QrLoginConfirmResult
                KLog.i("ScanLoginResultActivity", "qrLoginConfirm callback: $result")
                activity.runOnUiThread(IndexedRunnable(4, result, activity))
                Unit
            }
            // Chains a mapping stage onto the ready future while holding the source lock and
            // returns the new future. The ready future itself is left unchanged.
            8 -> {
                val source = target as ThunderScreenRecordCompositeVideoSource
                val future = synchronized(source.lock) {
                    source.readyFuture.thenApply(JavaFunctionAdapter(CompositeResultMapper(3), 21))
                }
                future
            }
            // Identity branch: the argument is ignored and target is returned.
            9 -> target
            10 -> `SequencesKt___SequencesKt$minus$2`.a(target as Array<Any?>, value)
            11 -> `SequencesKt___SequencesKt$minus$3`.a(value, target as Collection<*>)
            12 -> `SequencesKt___SequencesKt$minus$4`.a(target as List<*>, value)
            // Only a HomeActivity host is handled, and the click is passed through its login
            // check. Any other host does nothing.
            13 -> {
                val fragment = target as StartModeNdiFragment
                val view = value as View
                val activity = fragment.activity
                if (activity is HomeActivity) {
                    activity.checkLogin("clickStartNDI", IndexedAction(activity, 16, view, fragment))
                }
                Unit
            }
            // Returns true only when no switch is pending, the camera is open, and it already
            // faces the requested direction.
            14 -> {
                val cameraService = target as ThunderCameraService
                val front = value as Boolean
                if (cameraService.switchPending || !cameraService.camera.isCameraOpen() ||
                    cameraService.camera.isFrontCamera() != front
                ) false else true
            }
            15 -> ThunderImpl.handleFuture(target as ThunderImpl, value as CompletableFuture<*>)
            // Copies width, height, frame rate and bitrate into a fresh parameter object and
            // returns whatever the engine call returns.
            16 -> {
                val engine = target as ThunderEngine
                val config = value as EncoderConfig
                val param = ThunderVideoEncoderParam()
                param.width = config.width
                param.height = config.height
                param.frameRate = config.frameRate
                param.bitrate = config.bitrate
                engine.setVideoEncoderParameters(param, null)
            }
            // Shows a confirmation dialog only while a recording is in progress; otherwise nothing
            // happens.
            17 -> {
                val fragment = target as TouchAreaFragment
                val service =
                    ServiceRegistry.INSTANCE.getService(IMediaRecordService::class.java) as IMediaRecordService?
                if (service != null && service.isRecording()) {
                    val parentFragmentManager = fragment.parentFragmentManager
                    val title = fragment.getString(2131886777)
                    val message = fragment.getString(2131887651)
                    ConfirmDialogs.show(
                        parentFragmentManager, title, message, false, fragment.getString(2131887650), null,
                        IndexedCallback(22), null, 416
                    )
                }
                Unit
            }
            // Declares the three component elements in the fixed order first, second, third, each
            // using its own serializer's descriptor.
            18 -> {
                val serializer = target as TripleTypeSerializer
                val builder = value as DescriptorBuilder
                DescriptorBuilder.element(builder, "first", serializer.firstSerializer.descriptor())
                DescriptorBuilder.element(builder, "second", serializer.secondSerializer.descriptor())
                DescriptorBuilder.element(builder, "third", serializer.thirdSerializer.descriptor())
                Unit
            }
            19 -> TypeReference.a(target as TypeReference, value as KTypeProjection)
            // Returns the distance between a format's pixel count and the target pixel count. A
            // zero pixel count gets Double.MAX_VALUE, the largest possible distance. Example: a
            // target of 921600 and a 640x480 format give 614400.0.
            20 -> {
                val selector = target as FormatSelector
                val format = value as FrameFormat
                if (format.pixelCount() == 0) Double.MAX_VALUE
                else abs(format.pixelCount() - selector.targetPixelCount).toDouble()
            }
            // Returns 0 when the format type matches the preferred one and 1 otherwise, so matches
            // come first under ascending order.
            21 -> {
                val matcher = target as FormatMatcher
                val format = value as FrameFormat
                if (format.formatType == matcher.preferred.formatType) 0 else 1
            }
            // Removes the source while holding the registry's monitor, so the removal is
            // serialized with other code that synchronizes on the registry.
            22 -> {
                val registry = target as UsbDeviceRegistry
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
                KLog.i("VoiceChangerManager", "record too short, dropped: effect=" + effect.getId())
                val event = VoiceChangerEvent.ShortRecordEvent(effect)
                manager.events.tryEmit(event)
                Unit
            }
            // Kinds 26 to 28 delegate window-parameter adjustment to the matching web-view dialog
            // type.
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
