/*
 * Reads one reference illuminant from Camera2 characteristics: its code, a colour temperature
 * chosen by that code, and two 3x3 matrices flattened to float lists. isRgb picks the first key
 * set, and false picks the second. Every lookup can end the read early with null, so a result
 * always holds all four values.
 */
package unnamed

import android.hardware.camera2.CameraCharacteristics

/**
 * 从 Camera2 [CameraCharacteristics] 读取参考光源的色温、颜色变换矩阵和标定矩阵。
 * 任一数据缺失或光源类型无法识别时返回 null。
 */
object ColorCalibrationReader {

    fun readColorCalibration(
        characteristics: CameraCharacteristics?,
        isRgb: Boolean
    ): CameraReferenceIlluminant? {
        if (characteristics == null) return null
        // A null characteristics object, a missing illuminant key or a missing matrix each returns
        // null before any list is built.
        val refIlluminant: Int = if (isRgb) {
            characteristics.get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1)
                ?.toInt() ?: return null
        } else {
            characteristics.get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2)
                ?.toInt() ?: return null
        }
        // Only the listed codes map to a temperature. Any other code, for example 5 or 16, makes
        // the whole read return null. Codes 1, 4 and 9 all give 5500K.
        val colorTemperature: Float = when(refIlluminant){
            //色温 5500K
            1,9-> 5500f
            //色温 5500K
            4-> 5500f
            //色温 2856K
            3,17-> 2856f
            //色温 7500K
            11-> 7500f
            //色温 4000K
            14-> 4000f
            //色温 3200K
            24-> 3200f
            //色温 4150K
            2->4150f
            //色温 6500K
            10,12->6500f
            //色温 5003K
            23->5003f
            //色温 5503K
            20->5503f
            //色温 6504K
            21->6504f
            //色温 6774K
            19->6774f
            //色温 4874K
            18->4874f
            //色温 7504K
            22->7504f
            //色温 5000K
            13->5000f
            //色温 3250K
            15->3250f
            else -> return null
        }


        // The colour transform and calibration transform come from the same set as the illuminant,
        // so all three describe one light source.
        val xyY = if (isRgb) {
            characteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM1)
        } else {
            characteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM2)
        } ?:return null

        val rotationMatrix = if (isRgb) {
            characteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1)
        } else {
            characteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2)
        } ?: return null

        val xyYList= ArrayList<Float>(9)
        // ColorSpaceTransform.getElement takes column then row, so x is the column and y the row.
        // This makes the list row-major: index 5 gives column 2, row 1. Each Rational becomes a
        // Float.
        for (index in 0 until 9) {
            val x = index % 3
            val y = index / 3
            xyYList.add(xyY.getElement(x, y).toFloat())
        }

        val rotationMatrixList= ArrayList<Float>(9)
        for (index in 0 until 9) {
            val x = index % 3
            val y = index / 3
            rotationMatrixList.add(rotationMatrix.getElement(x, y).toFloat())
        }
        return CameraReferenceIlluminant(
            kelvin = colorTemperature,
            colorMatrix = xyYList,
            exifLightSource = refIlluminant,
            calibrationMatrix = rotationMatrixList
        )
    }

}
