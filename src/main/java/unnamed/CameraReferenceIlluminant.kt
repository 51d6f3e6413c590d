/*
 * Reference illuminant whose isValid is computed once at construction, so later edits to either
 * list do not update it.
 */
package unnamed

data class CameraReferenceIlluminant(
    val kelvin: Float,
    val colorMatrix: ArrayList<Float>,
    val exifLightSource: Int,
    val calibrationMatrix: ArrayList<Float>,
) {
    /**
     * Requires a finite, positive kelvin, and both matrices must be invertible.
     */
    val isValid: Boolean =
        kelvin.isFinite() &&
            kelvin > 0f &&
            invertMatrix(colorMatrix) != null &&
            invertMatrix(calibrationMatrix) != null
}
