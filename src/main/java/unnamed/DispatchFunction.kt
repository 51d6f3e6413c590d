/*
 * Packs many unrelated one-argument callbacks into one function object. The kind field picks a
 * branch, target is cast to that branch's receiver, and the argument is cast to its expected type.
 * Some branches compute a value such as a string, boolean, double, int or future; the others
 * perform a side effect and return Unit, as do kinds without a branch. The casts are unchecked,
 * so a kind paired with the wrong target or a wrong or null argument throws at the cast.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.ThunderImpl
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEvent
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import com.yy.yycampro.person.main.person.ScanLoginResultActivity
import com.yy.yycampro.video.pipeline.VideoGlPipeline
import com.yy.yycampro.video.source.usb.UsbVideoSource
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
            15 -> ThunderImpl.handleFuture(target as ThunderImpl, value as CompletableFuture<*>)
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
            else -> Unit
        }
    }
}
