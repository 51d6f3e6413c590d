package unnamed

/**
 * A Camera2SwitchFormatSelection is used to store selected formats for logical and physical cameras.
 */
internal data class Camera2SwitchFormatSelection(
    val logicalFormat: CameraCaptureFormat,
    val physicalFormat: FrameData
)
