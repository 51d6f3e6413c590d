/*
 * What white balance calibration reports of one reference illuminant: its EXIF light source code,
 * colour temperature and colour matrix.
 */
package unnamed

data class ReferenceIlluminantInfo(
    val illuminantCode: Int,
    val kelvin: Float,
    val colorMatrix: List<Float>,
)
