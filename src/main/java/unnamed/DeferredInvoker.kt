/*
 * Packs one deferred call into a Function0 whose invoke() switches on kind. It can start a USB
 * camera source, or pass a converted Thunder video frame to the beauty frame processor. The
 * constructor decides which untyped fields hold what, and invoke() casts them back, so kind and
 * field contents must match or a cast fails. The USB branch checks the source step by step, builds
 * the frame pipeline and preview, and tears everything down through closeCamera() if any of those
 * steps throws. The start branch checks the stored generation before doing any work. (The first
 * commit's kind 0, starting an image source, needs an ImageVideoSource with a precheck and a bound
 * port, which exists nowhere; today's ImageVideoSource is an unbuilt placeholder.)
 */
package unnamed

import android.media.ImageReader
import android.util.Log
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import com.yy.yycampro.video.api.VideoColorMatrix
import com.yy.yycampro.video.api.VideoColorRange
import com.yy.yycampro.video.pipeline.SessionEventRelay
import com.yy.yycampro.video.source.usb.UsbFrameDelivery
import com.yy.yycampro.video.source.usb.UsbVideoSource

/**
 * 延迟执行的操作，按 [kind] 区分：
 * - 1：启动 USB 源
 * - 2：将 Thunder 视频帧转换后交给 [CameraFrameProcessor]
 */
class DeferredInvoker : Function0<Any?> {
    /**
     * 1 starts a USB source; every other value, including the 2 set by the frame constructor,
     * takes the frame branch.
     */
    val kind: Int
    /**
     * Holds the USB source for kind 1, or the nullable frame processor for the frame branch.
     */
    val owner: Any?
    val operationId: Long
    /**
     * The VideoRenderer port for the start branch, or a VideoFrameBridge for the frame branch.
     */
    val input: Any?
    val output: Any?

    constructor(sink: CameraFrameProcessor?, bridge: VideoFrameBridge, frame: ThunderVideoFrame, timestamp: Long) {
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
    constructor(owner: Any, operationId: Long, port: VideoRenderer, relay: SessionEventRelay?, kind: Int) {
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
                val port = input as VideoRenderer
                val relay = output as SessionEventRelay?
                source.ensureGenerationLocked(id)
                // The port must belong to this source and carry no surface, and the source needs a
                // format, a camera and an attached USB device; each failed check throws an
                // IllegalStateException with its own message.
                if (port.token.sourceId == source.id()) {
                    if (port.surface == null) {
                        val format = source.activeConfig
                        if (format != null) {
                            val camera = source.camera
                            if (camera != null) {
                                val attachment = source.streamState
                                val message: String
                                if (attachment != null) {
                                    if (source.usbManager.isStillAttached(attachment)) {
                                        // Rejects a second start while a delivery is active. Only
                                        // this check runs under the lock, so the later assignments
                                        // take the lock again separately.
                                        synchronized(source.lock) {
                                            if (source.frameDelivery != null) {
                                                throw IllegalStateException("USB \u6e90\u5df2\u7ecf\u542f\u52a8")
                                            }
                                        }
                                        try {
                                            val config = source.pipelineConfig
                                            // Buffers the smaller of maxBufferedFrames and
                                            // bufferBudget divided by the frame rate. At 30 fps
                                            // with a max of 8 and a budget of 120, this is
                                            // min(8, 4) = 4.
                                            val pool = FrameBufferPool(
                                                format.frameByteSize.toInt(),
                                                Math.min(config.maxBufferedFrames, config.bufferBudget / format.frameRate.coerceAtLeast(1)),
                                                source.stats
                                            )
                                            val delivery = UsbFrameDelivery(
                                                port,
                                                format,
                                                pool,
                                                VideoColorMatrix.BT601,
                                                VideoColorRange.LIMITED,
                                                source.stats
                                            )
                                            // The generation check and the assignments are made
                                            // under one hold of the lock, so other code that takes
                                            // the same lock cannot interleave with them.
                                            synchronized(source.lock) {
                                                source.checkGeneration(id)
                                                source.pool = pool
                                                source.activePool = pool
                                                source.frameDelivery = delivery
                                                source.frameSink = port
                                                source.pipeline = relay
                                            }
                                            // The reader holds at most two images at a time. Its
                                            // listener runs on source.mainHandler, hands each RGBA
                                            // image to the delivery and reports a failure to the relay.
                                            val reader = ImageReader.newInstance(format.width, format.height, 1, 2)
                                            source.imageReader = reader
                                            reader.setOnImageAvailableListener(
                                                { r ->
                                                    r.acquireLatestImage()?.use { image ->
                                                        try {
                                                            delivery.deliverFrameTimed(image.width, image.height, image.planes[0].buffer)
                                                        } catch (e: Throwable) {
                                                            relay?.onError(port.token, e)
                                                        }
                                                    }
                                                },
                                                source.mainHandler
                                            )
                                            // The preview target must be set before startPreview
                                            // so that the reader receives frames from the first
                                            // one.
                                            camera.setPreviewDisplay(reader.surface)
                                            Log.i(
                                                "CameraUsbVersion",
                                                "stage=native-start sourceRevision=usb-fps-cache-v1 device=" +
                                                    source.sourceInfo.deviceName + " format=" + format +
                                                    " output=ImageReader-RGBA-to-NV21"
                                            )
                                            camera.startPreview()
                                            // This check runs again after startPreview, so if it
                                            // fails at this point the catch below still tears the
                                            // source down.
                                            source.ensureGenerationLocked(id)
                                        } catch (e: Throwable) {
                                            // closeCamera runs for any failure after the pre-checks. A
                                            // failure inside closeCamera is attached as suppressed, so
                                            // the original error is the one rethrown.
                                            try {
                                                source.closeCamera()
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
                                throw IllegalStateException(message)
                            } else {
                                throw IllegalStateException("USB native \u5df2\u5173\u95ed\uff0c\u9700\u8981\u91cd\u65b0 prepare")
                            }
                        } else {
                            throw IllegalStateException("USB \u6e90\u5c1a\u672a prepare")
                        }
                    } else {
                        throw IllegalStateException("USB \u6e90\u5fc5\u987b\u4f7f\u7528 PIXELS \u7aef\u53e3")
                    }
                } else {
                    throw IllegalStateException("USB \u8f93\u5165\u7aef\u53e3\u5c5e\u4e8e\u5176\u4ed6\u6e90")
                }
                return null
            }

            else -> {
                // A null processor drops the frame; otherwise the frame is wrapped with the stored
                // timestamp and handed to createProcessor.
                val sink = owner as CameraFrameProcessor?
                val bridge = input as VideoFrameBridge
                val frame = output as ThunderVideoFrame
                val timestamp = operationId
                sink?.createProcessor(bridge.createProcessInput(frame, timestamp))
                return Unit
            }
        }
    }
}
