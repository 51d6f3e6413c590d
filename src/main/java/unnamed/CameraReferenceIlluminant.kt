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
     * Requires a finite, positive kelvin, and inversePowerTwoMatrix must return non-null for both
     * matrices.
     */
    val isValid: Boolean =
        kelvin.isFinite() &&
            kelvin > 0f &&
            colorMatrix.inversePowerTwoMatrix() != null &&
            calibrationMatrix.inversePowerTwoMatrix() != null
}
