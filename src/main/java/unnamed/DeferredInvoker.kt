/*
 * Packs one deferred call into a Function0 whose invoke() switches on kind. It can start a USB
 * camera source, or pass a converted Thunder video frame to a sink. The constructor decides
 * which untyped fields hold what, and invoke() casts them back, so kind and
 * field contents must match or a cast fails. The USB branch checks the source step by step, builds
 * the frame pipeline and preview, and tears everything down through cleanup() if any of those
 * steps throws. The start branch calls checkOperation with the stored operation id before doing
 * any work.
 */
package unnamed

import android.media.ImageReader
import android.util.Log
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import com.yy.yycampro.video.pipeline.SessionEventRelay
import com.yy.yycampro.video.source.usb.UsbFrameDelivery
import com.yy.yycampro.video.source.usb.UsbPayloadFormat
import com.yy.yycampro.video.source.usb.UsbVideoSource
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 延迟执行的操作，按 [kind] 区分：
 * - 1：启动 USB 源
 * - 2：将 Thunder 视频帧转换后交给 [FrameSink]
 */
class DeferredInvoker : Function0<Any?> {
    /**
     * 1 starts a USB source; every other value, including the 2 set by the frame constructor,
     * takes the frame branch.
     */
    val kind: Int
    /**
     * Holds the USB source for kind 1, or the nullable sink for the frame branch.
     */
    val owner: Any?
    val operationId: Long
    /**
     * An InputPort for the start branch, or a VideoFrameBridge for the frame branch.
     */
    val input: Any?
    val output: Any?

    constructor(sink: FrameSink?, bridge: VideoFrameBridge, frame: ThunderVideoFrame, timestamp: Long) {
        // For frames, output carries the frame and operationId carries its timestamp.
        kind = 2
        owner = sink
        input = bridge
        output = frame
        operationId = timestamp
    }

    /**
     * The caller supplies kind, so it must pass 1 with a USB source as owner; relay may be null
     * and is stored in output.
     */
    constructor(owner: Any, operationId: Long, port: InputPort, relay: SessionEventRelay?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.operationId = operationId
        input = port
        output = relay
    }

    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                val source = owner as UsbVideoSource
                val id = operationId
                val port = input as InputPort
                val relay = output as SessionEventRelay?
                source.checkOperation(id)
                // The port must belong to this device and carry no surface, and the source needs a
                // format, a camera and an attached USB device; each failed check goes to
                // throwIllegalState with its own message.
                if (port.token.ownerId == source.device.id) {
                    if (port.surface == null) {
                        val format = source.format
                        if (format != null) {
                            val camera = source.camera
                            if (camera != null) {
                                val monitor = source.deviceMonitor
                                val usbDevice = source.usbDevice
                                val message: String
                                if (usbDevice != null) {
                                    if (monitor.isAttached(usbDevice)) {
                                        // Rejects a second start while a delivery is active. Only
                                        // this check runs under the lock, so the later assignments
                                        // take the lock again separately.
                                        synchronized(source.lock) {
                                            if (source.delivery != null) {
                                                throw IllegalStateException("USB \u6e90\u5df2\u7ecf\u542f\u52a8")
                                            }
                                        }
                                        try {
                                            val config = source.config
                                            // Buffers the smaller of maxBufferedFrames and
                                            // bufferBudget divided by the frame rate, truncated to
                                            // Int. At 30 fps with a max of 8 and a budget of 120,
                                            // this is min(8, 4) = 4.
                                            val fpsCache = FpsCache(
                                                format.frameRate().toInt(),
                                                Math.min(config.maxBufferedFrames, config.bufferBudget / format.frameRate()).toInt(),
                                                source.clock
                                            )
                                            // The same cache is stored as both fpsCache and
                                            // activeFpsCache and is also passed to the delivery.
                                            source.fpsCache = fpsCache
                                            source.activeFpsCache = fpsCache
                                            val deliveryConfig = source.config
                                            // MJPEG payloads get mjpegDecodeLimit; every other
                                            // payload format gets rawDecodeLimit.
                                            val delivery = UsbFrameDelivery(
                                                port,
                                                format,
                                                fpsCache,
                                                deliveryConfig.deliveryCapacity,
                                                if (format.payloadFormat == UsbPayloadFormat.MJPEG) deliveryConfig.mjpegDecodeLimit else deliveryConfig.rawDecodeLimit,
                                                source.clock
                                            )
                                            // beginOperation and the three assignments are made
                                            // under one hold of the lock, so other code that takes
                                            // the same lock cannot interleave with them.
                                            synchronized(source.lock) {
                                                source.beginOperation(id)
                                                source.delivery = delivery
                                                source.activePort = port
                                                source.eventRelay = relay
                                            }
                                            // The reader holds at most two images at a time. Its
                                            // listener runs on source.handler and receives the
                                            // delivery, the relay, the port and the operation id.
                                            val reader = ImageReader.newInstance(format.width, format.height, 1, 2)
                                            source.imageReader = reader
                                            val frameReady = AtomicBoolean()
                                            reader.setOnImageAvailableListener(
                                                UsbImageListener(source, format, delivery, frameReady, relay, port, id),
                                                source.handler
                                            )
                                            // The preview target must be set before startPreview
                                            // so that the reader receives frames from the first
                                            // one.
                                            camera.setPreviewDisplay(reader.surface)
                                            Log.i(
                                                "CameraUsbVersion",
                                                "stage=native-start sourceRevision=usb-fps-cache-v1 device=" +
                                                    source.device.description + " format=" + format +
                                                    " output=ImageReader-RGBA-to-NV21"
                                            )
                                            camera.startPreview()
                                            // This check runs again after startPreview, so if it
                                            // fails at this point the catch below still tears the
                                            // source down.
                                            source.checkOperation(id)
                                        } catch (e: Throwable) {
                                            // cleanup runs for any failure after the pre-checks. A
                                            // failure inside cleanup is attached as suppressed, so
                                            // the original error is the one rethrown.
                                            try {
                                                source.cleanup()
                                            } catch (suppressed: Throwable) {
                                                e.addSuppressed(suppressed)
                                            }
                                            throw e
                                        }
                                        // Unit marks a completed start.
                                        return Unit
                                    }
                                    message = "USB \u8bbe\u5907\u5df2\u65ad\u5f00"
                                } else {
                                    message = "Required value was null."
                                }
                                throwIllegalState(message)
                            } else {
                                throwIllegalState("USB native \u5df2\u5173\u95ed\uff0c\u9700\u8981\u91cd\u65b0 prepare")
                            }
                        } else {
                            throwIllegalState("USB \u6e90\u5c1a\u672a prepare")
                        }
                    } else {
                        throwIllegalState("USB \u6e90\u5fc5\u987b\u4f7f\u7528 PIXELS \u7aef\u53e3")
                    }
                } else {
                    throwIllegalState("USB \u8f93\u5165\u7aef\u53e3\u5c5e\u4e8e\u5176\u4ed6\u6e90")
                }
                return null
            }

            else -> {
                // A null sink drops the frame; otherwise the frame is wrapped with the stored
                // timestamp and passed to onFrame.
                val sink = owner as FrameSink?
                val bridge = input as VideoFrameBridge
                val frame = output as ThunderVideoFrame
                val timestamp = operationId
                sink?.onFrame(VideoFrameBridge.wrapFrame(bridge, frame, timestamp))
                return Unit
            }
        }
    }
}
