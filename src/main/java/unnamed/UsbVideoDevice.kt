package unnamed

/**
 * 已检测到的 USB 视频设备。
 */
data class UsbVideoDevice(
    val deviceName: String,
    val productName: String,
    val vendorId: Int,
    val productId: Int,
    val hasPermission: Boolean,
    val connectionGeneration: Long,
)
