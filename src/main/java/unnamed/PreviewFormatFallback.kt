/*
 * Hands callback a config for the reported format whose size is closest to the requested one,
 * passing any IllegalArgumentException from that call to errorHandler, and then hands callback the
 * requested config. It stops early through MultiListener when the device did not report the
 * requested format or reported no other.
 */
package unnamed

import kotlin.math.abs

object PreviewFormatFallback {
    fun applyFallbackFormat(
        config: CameraConfig,
        list: List<UsbCaptureFormat>,
        callback: (CameraConfig) -> Unit,
        errorHandler: (CameraConfig, IllegalArgumentException) -> Unit
    ) {
        val format = config.format
        if (list.none { it.width == format.width && it.height == format.height && it.payload == format.payload }) {
            MultiListener.throwIllegalArgument("设备未报告此规格，不执行静默回退")
            return
        }

        // The closest other pixel area wins and ties go to the smaller area. For 1280x720, 640x480
        // (difference 614400) beats 1920x1080 (difference 1152000).
        val fallback = list
            .filterNot { it.width == format.width && it.height == format.height && it.payload == format.payload }
            .minWithOrNull(
                compareBy<UsbCaptureFormat> { abs(it.width * it.height - format.width * format.height) }
                    .thenBy { it.width * it.height }
            )

        if (fallback == null) {
            MultiListener.throwIllegalState("设备只报告一种规格，当前 libuvc 3.6.0 无法可靠重设 FPS；未启动预览")
            return
        }

        val fallbackConfig = CameraConfig(fallback, 1, 61)
        try {
            callback.invoke(fallbackConfig)
        } catch (error: IllegalArgumentException) {
            errorHandler.invoke(fallbackConfig, error)
        }
        callback.invoke(config)
    }
}
