/*
 * Data-class equality matches two requests only when both the device name and the connection
 * generation agree.
 */
package unnamed

data class VideoUsbPermissionRequest(
    val deviceName: String,
    val connectionGeneration: Long,
)
