/*
 * A single function object whose invoke does different work depending on kind. Target, sink and
 * startTime mean something different in each branch. Kind 0 copies a ByteBuffer into a channel up
 * to a byte limit. Kind 1 finishes Camera2 preparation and returns the prepared input. Kind 2
 * delegates to CameraCaptureServiceImpl.onControlsReady. Every other kind closes the guide view
 * and reports onboarding duration. The two typed constructors fix kinds 3 and 1.
 */
package unnamed

import android.os.SystemClock
import android.view.View
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoTimeDomain
import java.nio.ByteBuffer
import java.nio.channels.WritableByteChannel
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * 多个回调共用的实现，按 [kind] 选择执行的分支
 */
class BranchingCallback : (Any?) -> Any? {
    /**
     * Chooses the invoke branch. Any value other than 0, 1 or 2 takes the guide-completion branch.
     */
    val kind: Int
    val target: Any?
    val sink: Any?
    val startTime: Long

    constructor(view: View, activity: HomeActivity, startTime: Long) {
        kind = 3
        target = view
        sink = activity
        this.startTime = startTime
    }

    constructor(source: Camera2VideoSource, startTime: Long, options: PrepareOptions) {
        kind = 1
        target = source
        this.startTime = startTime
        sink = options
    }

    /**
     * The caller must pass a target and sink of the types the chosen branch casts to, or invoke
     * throws ClassCastException.
     */
    constructor(target: Any?, startTime: Long, sink: Any?, kind: Int) {
        this.kind = kind
        this.startTime = startTime
        this.target = target
        this.sink = sink
    }

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val target = this.target as Ref.LongRef
                val sink = this.sink as WritableByteChannel
                val buffer = arg as ByteBuffer
                // 只写入到上限为止
                var remaining = startTime - target.element
                if (remaining < buffer.remaining()) {
                    var oldLimit = buffer.limit()
                    buffer.limit(buffer.position() + remaining.toInt())
                    // write may take fewer bytes than remain, so it loops until the window is
                    // drained.
                    while (buffer.hasRemaining()) {
                        sink.write(buffer)
                    }
                    buffer.limit(oldLimit)
                    target.element += remaining
                } else {
                    // When the whole buffer fits under the cap, everything is written, and the
                    // counter grows by the byte counts write actually reported.
                    var written = 0L
                    while (buffer.hasRemaining()) {
                        written += sink.write(buffer)
                    }
                    target.element += written
                }
                return Unit
            }
            1 -> {
                val source = this.target as Camera2VideoSource
                val options = this.sink as PrepareOptions
                val format = arg as CaptureFormat
                // Here startTime is the prepare token. A released source, or a token that no
                // longer matches, makes the result stale, so it throws CancellationException
                // instead of applying it.
                if (source.released.get() || startTime != source.prepareToken.get()) {
                    throw CancellationException("Camera2 preparation cancelled")
                }
                source.prepared = true
                // Pixel input is used only when it is both requested and supported.
                source.pixelInput = options.pixelInputEnabled && options.pixelInputSupported
                val controls = source.pendingControls
                if (controls != null) {
                    // State is re-checked under the source's lock. Pending controls are applied
                    // only after prepare and before any capture starts, and the call throws
                    // otherwise.
                    synchronized(source) {
                        if (source.released.get() || !source.prepared || source.activeCapture != null) {
                            throw IllegalStateException("Camera2 \u63a7\u5236\u53ea\u80fd\u5728 prepare \u540e start \u524d\u6062\u590d")
                        }
                        source.controller.applyControls(controls)
                    }
                }
                // The input mode follows pixelInput (PIXELS or SURFACE), and the pixel format is 0
                // when surface input is used.
                return PreparedVideoInput(
                    format.width, format.height, format.fps,
                    if (source.pixelInput) VideoInputMode.PIXELS else VideoInputMode.SURFACE,
                    VideoTimeDomain.MONOTONIC, source.controller.outputTarget(), options.pixelInputSupported,
                    source.sensorOrientation, false, if (source.pixelInput) source.controller.pixelFormat else 0, 512
                )
            }
            // startTime is passed through as the first argument.
            2 -> return CameraCaptureServiceImpl.onControlsReady(
                startTime, target as CameraCaptureServiceImpl, sink as CaptureSpec.Request, arg as CameraControls
            )
            else -> {
                val view = this.target as View
                val activity = this.sink as HomeActivity
                view.visibility = View.GONE
                activity.guideFinished.value = true
                // The duration is measured with SystemClock.elapsedRealtime, so startTime must
                // come from the same clock.
                StatReporter.reportDuration(
                    2, "apps/guide/onboarding/complete", SystemClock.elapsedRealtime() - startTime, null,
                    hashMapOf("guideType" to "feature", "step" to "step2")
                )
                return Unit
            }
        }
    }
}
