package unnamed

/**
 * What the camera's RAW colour calibration offers white balance: whether both reference
 * illuminants are calibrated, each reference, the kelvin range that can then be managed, and why
 * not when it cannot.
 */
data class CameraWhiteBalanceCalibrationInfo(
    val rawCalibrated: Boolean,
    val lowReference: ReferenceIlluminantInfo?,
    val highReference: ReferenceIlluminantInfo?,
    val managedKelvinRange: ClosedFloatingPointRange<Float>?,
    val unavailableReason: String?,
)
