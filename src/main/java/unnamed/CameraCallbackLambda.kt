/*
 * Packs many small callbacks into one function object. caseId picks a branch, captured0 and
 * captured1 hold the values fixed at creation, and p1 is the argument given when the callback
 * runs. Each branch casts these to the types it expects, so a caseId paired with the wrong payload
 * throws ClassCastException only at invocation. Several branches chain further work on
 * CompletableFuture results, and cases 20 and 21 build new instances of this class to continue a
 * chain. Branches with nothing to return yield Unit.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.hardware.camera2.CaptureRequest
import android.view.View
import android.widget.TextView
import com.yy.yycampro.baselib.utils.ext.MessageExt
import com.yy.yycampro.camera.api.CameraFrameCaptureStatus
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.camera.impl.capture.CameraPreviewSnapshot
import com.yy.yycampro.camera.integration.beauty.CameraBeautyCreationException
import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate
import com.yy.yycampro.camera.integration.beauty.CameraBeautyStageEventType
import com.yy.yycampro.home.main.ui.debug.CameraDebugSheet
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.pc.findlist.FindListAdapter
import com.yy.yycampro.home.main.ui.startway.pc.findlist.FindPcManagerDialog
import com.yy.yycampro.person.main.person.FeedbackActivity
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.android.HandlerContext
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.KSerializer

class CameraCallbackLambda(
    val caseId: Int,
    val captured0: Any?,
    val captured1: Any?
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            // Stores the captured stream target on the captured binding; p1 is ignored.
            0 -> {
                val binding = captured0 as VideoCoreComponent.Binding
                binding.target = captured1 as StreamTarget
                Unit
            }
            // Returns whatever handleRequest produces for the captured request.
            1 -> {
                val component = captured0 as VideoCoreComponent
                component.handleRequest(captured1 as VideoCoreComponent.Request)
            }
            // p1 must be a StreamHandle. It is wrapped in a new Binding and bound with the options
            // from the component's current config. The resulting future is then mapped through a
            // mode 1 CoreComponentLambda that carries the same request and binding.
            2 -> {
                val component = captured0 as VideoCoreComponent
                val request = captured1 as StreamRequest
                val binding = VideoCoreComponent.Binding(p1 as StreamHandle)
                val future = component.bindStream(request, binding, component.config.value.options)
                val callback = CoreComponentLambda(component, 1, request, binding)
                future.thenApply(ApplyAdapter(0, callback))
            }
            // Throws NullPointerException if the session has no capability, and ClassCastException
            // if it is not a VideoSessionController. Otherwise it starts initialization with a
            // default VideoSessionConfig.
            3 -> {
                val session = captured0 as DefaultVideoCapabilitySession
                val context = captured1 as Context
                (session.capability()!! as VideoSessionController)
                    .initializeVideoSessionAsync(context, VideoSessionConfig())
            }
            4 -> {
                val factory = captured0 as VideoAudioRendererFactory?
                val error = captured1 as Throwable?
                factory?.cleanupAsync()?.let { return it }
                // Reached only when the factory is null or its cleanupAsync returned null; a
                // non-null cleanup future is returned before the error is looked at. A
                // CameraBeautyCreationException supplies its own cleanup value, while any other
                // error or null yields an already completed future.
                val creationError = error as? CameraBeautyCreationException
                if (creationError != null) {
                    creationError.cleanup
                } else {
                    CompletableFuture.completedFuture(Unit)
                }
            }
            // When p1 carries a cause, it is handed to io.ktor.utils.io.g.a once for the job and
            // once for the channel. A null cause does nothing.
            5 -> {
                val job = captured0 as CancellableJob
                val channel = captured1 as io.ktor.utils.io.a
                val cause = p1 as Throwable?
                if (cause != null) {
                    io.ktor.utils.io.g.a(job, cause)
                    io.ktor.utils.io.g.a(channel, cause)
                }
                Unit
            }
            // Both captured channels are cancelled with the same cause; a null cause leaves them
            // untouched.
            6 -> {
                val first = captured0 as io.ktor.utils.io.a
                val second = captured1 as io.ktor.utils.io.a
                val cause = p1 as Throwable?
                if (cause != null) {
                    first.cancel(cause)
                    second.cancel(cause)
                }
                Unit
            }
            // The byte count read into the buffer p1 is stored in the shared IntRef so the caller
            // can read it after invocation. ReadableByteChannel.read gives -1 at end of stream,
            // and that value is stored as is.
            7 -> {
                val count = captured0 as Ref.IntRef
                val channel = captured1 as ReadableByteChannel
                count.element = channel.read(p1 as ByteBuffer)
                Unit
            }
            8 -> {
                val controller = captured0 as Camera2ControlController
                controller.applySettings(p1 as CaptureRequest.Builder, captured1 as CaptureSettings)
                Unit
            }
            // Same shape as case 8, but it applies parameters rather than settings and passes null
            // as the third argument.
            9 -> {
                val controller = captured0 as Camera2ControlController
                controller.applyParameters(p1 as CaptureRequest.Builder, captured1 as CaptureParameters, null)
                Unit
            }
            10 -> {
                // Each event is recorded on the delegate's stage monitor before it is forwarded to
                // the captured listener.
                val monitor = (captured0 as CameraBeautyDelegate).stageMonitor
                val listener = captured1 as (Any?) -> Any?
                val event = p1 as CameraBeautyStageEvent
                val type = event.type
                val startTime = event.startTimeNanos
                val duration = event.durationNanos
                when (type) {
                    CameraBeautyStageEventType.FRAME -> monitor.recordFrame(event.frame, duration, startTime, null)
                    // ERROR and REJECTED become a failure record stamped with the current
                    // nanoTime. A non-positive duration is stored as null, and a missing message
                    // falls back to the enum name. For example, an ERROR event with duration 0 and
                    // no message gives durationNanos null and reason "ERROR".
                    CameraBeautyStageEventType.ERROR, CameraBeautyStageEventType.REJECTED -> monitor.recordFailure(
                        StageFailureRecord(
                            timestampNanos = System.nanoTime(),
                            frame = event.frame,
                            durationNanos = if (duration > 0L) duration else null,
                            startTimeNanos = startTime,
                            reason = event.message ?: type.name
                        )
                    )
                    else -> {}
                }
                // Every event reaches the listener, including types the monitor does not record.
                listener.invoke(event)
                Unit
            }
            // Cases 11 to 14 delegate to static helpers on CameraCaptureServiceImpl, passing the
            // captured service first; in cases 12 to 14, p1 must be Unit.
            11 -> CameraCaptureServiceImpl.handlePreviewSnapshot(
                captured0 as CameraCaptureServiceImpl,
                captured1 as AtomicReference<*>,
                p1 as CameraPreviewSnapshot
            )
            12 -> CameraCaptureServiceImpl.applyFrameSpec(captured0 as CameraCaptureServiceImpl, captured1 as FrameSpec, p1 as Unit)
            13 -> CameraCaptureServiceImpl.bindPipelineSession(
                captured0 as CameraCaptureServiceImpl,
                captured1 as DefaultVideoSession,
                p1 as Unit
            )
            14 -> CameraCaptureServiceImpl.attachTarget(captured0 as CameraCaptureServiceImpl, captured1 as StreamTarget, p1 as Unit)
            15 -> {
                val block = captured0 as (Any?) -> Any?
                val holder = captured1 as Ref.ObjectRef<*>
                // The holder's element is read when the callback runs, not when it is created. Any
                // throw, including a result that is not a CompletableFuture, becomes a failed
                // future.
                try {
                    block(holder.element) as CompletableFuture<*>
                } catch (e: Throwable) {
                    FutureUtils.failed(e)
                }
            }
            16 -> {
                val binder = captured0 as CameraPreviewBinder
                val callback = captured1 as ResultCallback2
                // Completes the callback with a REQUEST_FAILED result that has no payload; p1 is
                // ignored.
                binder.complete(callback, FrameCaptureResult(CameraFrameCaptureStatus.REQUEST_FAILED, null, null))
                Unit
            }
            17 -> {
                val sheet = captured0 as CameraDebugSheet
                val view: View = captured1 as TextView
                val selectedIds = sheet.selectedIds
                // p1 is the checked state. true adds the TextView's id to the selected ids and
                // false removes it, then the sheet refreshes either way.
                if (p1 as Boolean) {
                    selectedIds.add(view.id)
                } else {
                    selectedIds.remove(view.id)
                }
                sheet.refresh()
                Unit
            }
            18 -> {
                val controller = captured0 as VideoSessionController
                controller.setCaptureFormatAsync(captured1 as CameraCaptureFormat)
            }
            19 -> {
                val session = captured0 as DefaultVideoCapabilitySession
                val config = captured1 as VideoSessionConfig
                val camera = p1 as CameraApi
                (camera as? VideoSessionController)?.initializeVideoSessionAsync(session.appContext, config)?.let { return it }
                DefaultVideoCapabilitySession.failure(
                    VideoFailureReason.UNSUPPORTED,
                    "Camera \u672a\u63d0\u4f9b\u771f\u5b9e\u4f1a\u8bdd\u914d\u7f6e\u5b8c\u6210\u534f\u8bae"
                )
            }
            20 -> {
                // Chains onto the future held in the shared ObjectRef when this runs. When that
                // future finishes, case 21 continues with the camera from p1 and the session.
                val pending = captured0 as Ref.ObjectRef<*>
                val session = captured1 as DefaultVideoCapabilitySession
                val camera = p1 as CameraApi
                val element = pending.element as CompletableFuture<Any?>
                val next = CameraCallbackLambda(21, camera, session)
                element.thenCompose(ComposeAdapter(9, next))
            }
            21 -> {
                val camera = captured0 as CameraApi
                captured1 as DefaultVideoCapabilitySession
                // Only an AsyncProcessorHost camera configures a processor; any other camera gets
                // the UNSUPPORTED failure, and a throw becomes a failed future.
                val future = try {
                    (camera as? AsyncProcessorHost)?.configureProcessorAsync(null)
                        ?: DefaultVideoCapabilitySession.failure(
                            VideoFailureReason.UNSUPPORTED,
                            "Camera \u672a\u63d0\u4f9b\u771f\u5b9e\u5f02\u6b65\u5904\u7406\u5668\u914d\u7f6e"
                        )
                } catch (e: Throwable) {
                    FutureUtils.failed(e)
                }
                // handle maps success and failure alike through a mode 29 ResultMappingLambda. The
                // mapped result is then composed with a mode 27 CameraApiLambda for the same
                // camera.
                val mapper = ResultMappingLambda(29)
                val handled = future.handle(HandleAdapter(5, mapper))
                val next = CameraApiLambda(camera, 27)
                handled.thenCompose(ComposeAdapter(8, next))
            }
            22 -> {
                val session = captured0 as DefaultVideoSession
                val spec = captured1 as FrameSpec
                // Returns the frame processor's result for the spec, or a failed future if submit
                // throws.
                try {
                    session.frameProcessor.submit(spec)
                } catch (e: Throwable) {
                    FutureUtils.failed(e)
                }
            }
            23 -> {
                // Copies the device id to the clipboard as unlabelled plain text, reports the copy
                // event, then shows a message chosen by resource id.
                val context: Context = captured0 as FeedbackActivity
                val deviceId = captured1 as String
                val clipboard = context.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, deviceId))
                StatisticsReporter.report("feed/device_id/copy")
                MessageExt.showMessage(2131886138)
                Unit
            }
            24 -> {
                val component = captured0 as VideoCoreComponent
                // Unlike case 0, this writes the target to the component itself rather than to a
                // binding.
                component.streamTarget = captured1 as StreamTarget
                Unit
            }
            25 -> {
                val adapter = captured0 as FindListAdapter
                val item = captured1 as FindListItemData
                // A null onItemClick makes the click a no-op.
                adapter.onItemClick?.invoke(item)
                Unit
            }
            26 -> {
                val manager = captured0 as PcLiveManager
                val dialog = captured1 as FindPcManagerDialog
                manager.updateSearching(true)
                manager.refresh()
                // dismissAllowingStateLoss lets the dialog close even after the host has saved its
                // state.
                dialog.dismissAllowingStateLoss()
                Unit
            }
            // Passes the captured context and task, plus the nullable throwable from p1, to
            // HandlerContext.d.
            27 -> HandlerContext.d(captured0 as HandlerContext, captured1 as TaskRunnable, p1 as Throwable?)
            28 -> {
                val first = captured0 as ((Any) -> Any?)?
                val second = captured1 as (Any) -> Any?
                val value = p1!!
                first?.invoke(value)
                second.invoke(value)
                Unit
            }
            else -> {
                // Every caseId not matched above lands here. It adds two descriptor elements,
                // named key and value, taken from the two captured serializers.
                val keySerializer = captured0 as KSerializer<*>
                val valueSerializer = captured1 as KSerializer<*>
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.element("key", keySerializer.descriptor)
                builder.element("value", valueSerializer.descriptor)
                Unit
            }
        }
    }
}
