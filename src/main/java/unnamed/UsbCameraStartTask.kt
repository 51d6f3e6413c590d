/*
 * Opens a USB camera for a UsbVideoSource and negotiates a capture format, returning the resulting
 * VideoSourceInfo. It rechecks the source generation between steps, claims the device in a shared
 * per-device cache, and opens the renderer, surface and UVC camera. It then merges the camera's
 * reported sizes with formats parsed from the raw USB descriptors. Candidates are tried in order
 * until one configures, and the result is published under the source lock. Any failure closes the
 * camera and clears this task's prepare future before the error is rethrown.
 */
package unnamed

import android.hardware.usb.UsbDeviceConnection
import android.util.Log
import com.jiangdg.uvc.UVCCamera
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoTimeDomain
import com.yy.yycampro.video.source.usb.UsbVideoSource
import java.util.concurrent.CompletableFuture
import kotlin.math.ceil
import kotlin.math.floor

/**
 * 打开 USB 摄像头并协商可用的采集规格。
 */
internal class UsbCameraStartTask(
    private val source: UsbVideoSource,
    val generation: Long,
    private val permission: UsbAttachment,
    private val cameraConfig: FrameFormat,
    private val connectionFuture: CompletableFuture<*>
) : () -> VideoSourceInfo {

    /**
     * Each generation check can abort the work between blocking steps. Only one outcome is
     * possible: a fully published session or a thrown error after cleanup.
     */
    override fun invoke(): VideoSourceInfo {
        source.ensureGenerationLocked(generation)
        return try {
            // Leftover camera, surface or renderer state from an earlier run makes this fail
            // early, before anything is opened.
            if (source.camera != null || source.renderSurface != null || source.renderer != null) {
                throw IllegalStateException("上次 USB 清理未完成，请先 stop/release")
            }
            if (!source.usbManager.isStillAttached(permission)) {
                throw IllegalStateException("USB 授权对应的连接已失效")
            }
            // The permission is recorded as stream state before the device is opened.
            source.streamState = permission
            val deviceId = source.sourceInfo.deviceName
            // The device is claimed under the SdkHolder lock, so two sources cannot claim the same
            // device name at once. Re-registering the same source is allowed.
            synchronized(SdkHolder) {
                val cached = SdkHolder.cache[deviceId]
                if (cached != null && cached !== source) {
                    throw IllegalStateException("USB 设备已由另一输入源或预览页占用，请等待其停止后重试连接")
                }
                SdkHolder.cache[deviceId] = source
            }
            val renderer = SdkHolder.getInstance(source.context)
            source.renderer = renderer
            val surface = renderer.openDevice(permission.device)
            source.renderSurface = surface
            val camera = UVCCamera().also { source.camera = it }
            camera.open(surface)
            // The generation is checked again after the blocking open, before the descriptors are
            // read.
            source.ensureGenerationLocked(generation)
            // 在连接锁内读取设备的原始描述符
            val rawDescriptors = synchronized(surface) {
                val connection: UsbDeviceConnection = synchronized(surface) {
                    surface.connection ?: throw IllegalStateException("already closed")
                }
                connection.rawDescriptors
            }
            // Null descriptors become an empty array, so the parser never receives null.
            val descriptors = rawDescriptors ?: byteArrayOf()
            val parsedFormats = UsbVideoDescriptorParser.parseFormats(cameraConfig.fps, descriptors)
            val sdkFormats =
                UsbPayloadFormat.entries.flatMap { payloadFormat ->
                    // UVC 帧格式编号：YUYV 为 0，MJPEG 为 1
                    val sdkFrameFormat =
                        when (payloadFormat) {
                            UsbPayloadFormat.YUYV -> 0
                            UsbPayloadFormat.MJPEG -> 1
                        }
                    camera.getSupportedSizeList(sdkFrameFormat).orEmpty().map { size ->
                        UsbCaptureFormat(size.width, size.height, payloadFormat, null)
                    }
                }
            // Each distinct SDK size is replaced by every parsed format with the same width,
            // height and payload format; the SDK entry is kept only when none match. For example,
            // one SDK 1280x720 MJPEG entry with two parsed matches becomes two entries.
            source.supportedFormats = sdkFormats.distinct().flatMap { format ->
                parsedFormats.filter { it.width == format.width && it.height == format.height && it.payload == format.payload }.ifEmpty { listOf(format) }
            }

            // Half the pool's byte limit caps one frame, so at least two buffers of the chosen
            // format fit.
            val candidates = source.supportedFormats.filterAndSort(cameraConfig, source.pipelineConfig.maxPoolBytes / 2)
            val failures = mutableListOf<Throwable>()
            // Candidates are tried in sorted order. The first one that configures without an
            // IllegalArgumentException wins. Any other exception escapes to the outer catch.
            val config = candidates.firstNotNullOfOrNull { format ->
                source.ensureGenerationLocked(generation)
                try {
                    val frameIntervalNs = format.frameInterval100Ns
                    // For example, an interval of 333333 gives 30.00003, so minFps is 30 and
                    // maxFps is 31. With no interval, the range is 1 up to the configured fps.
                    val minFps = frameIntervalNs?.let { floor(10_000_000.0 / it).toInt().coerceAtLeast(1) } ?: 1
                    val maxFps = frameIntervalNs?.let { ceil(10_000_000.0 / it).toInt().coerceAtLeast(1) } ?: cameraConfig.fps
                    val candidate = CameraConfig(format, minFps, maxFps)
                    PreviewFormatFallback.applyFallbackFormat(
                        candidate,
                        source.supportedFormats,
                        { target ->
                            val sdk = when (target.format.payload) {
                                UsbPayloadFormat.YUYV -> 0
                                UsbPayloadFormat.MJPEG -> 1
                            }
                            camera.frameSize = FrameSizeCompat(target.format.width, target.format.height, sdk)
                            camera.previewRate = PreviewRate(target.minFps, target.maxFps)
                            camera.applyPreviewParams()
                        },
                        { target, error -> LambdaDispatcher2(24).invoke(target, error) },
                    )
                    Log.i(
                        "CameraUsbVersion",
                        "stage=native-configured sourceRevision=usb-fps-cache-v1 " +
                            "device=${source.sourceInfo.deviceName} target=$candidate"
                    )
                    Log.i(
                        "UsbVideoSource",
                        "USB 目标协商成功 device=${source.sourceInfo.deviceName} target=$candidate"
                    )
                    // The original format is returned, not the CameraConfig, so the format is what
                    // becomes config.
                    format
                } catch (error: IllegalArgumentException) {
                    Log.w(
                        "UsbVideoSource",
                        "USB 候选协商失败 device=${source.sourceInfo.deviceName} " +
                            "candidate=$format",
                        error
                    )
                    failures += error
                    null
                }
            } ?: throw IllegalArgumentException("USB 设备没有可用的 NV21 采集规格").apply {
                failures.forEach { addSuppressed(it) }
            }
            source.ensureGenerationLocked(generation)
            // The device can be unplugged during negotiation, so the attachment is checked again
            // before the result is committed.
            if (!source.usbManager.isStillAttached(permission)) {
                throw IllegalStateException("USB 格式协商期间设备被拔出")
            }
            val negotiatedSourceInfo = VideoSourceInfo(
                width = config.width,
                height = config.height,
                fps = config.frameRate,
                inputMode = VideoInputMode.PIXELS,
                timeDomain = VideoTimeDomain.MONOTONIC,
                rotationDegrees = 0,
                exactNv21Supported = true
            )
            source.activeConfig = config
            source.defaultConfig = config
            // The generation is checked under the lock so that publishing the session and clearing
            // the futures happen atomically with respect to other holders of that lock.
            synchronized(source.lock) {
                source.checkGeneration(generation)
                source.sessionState = negotiatedSourceInfo
                source.prepareFuture = null
                source.openFuture = null
            }
            negotiatedSourceInfo
        } catch (error: Throwable) {
            // A cleanup failure is attached as a suppressed exception, so the original error is
            // still the one thrown.
            try {
                source.closeCamera()
            } catch (cleanupError: Throwable) {
                error.addSuppressed(cleanupError)
            }
            synchronized(source.lock) {
                // The prepare future is cleared only if it is still this task's future, which
                // leaves a newer attempt's future untouched.
                if (source.prepareFuture === connectionFuture) {
                    source.prepareFuture = null
                }
            }
            throw error
        }
    }
}
