/*
 * Holds one camera frame's auto-white-balance result, tagged by run, frame number and sensor
 * timestamp, and says whether its gains and transform can be used.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraAutoWhiteBalanceState

data class CameraAwbBaseline(
    val cameraId: String,
    val runId: Long,
    val frameNumber: Long,
    val sensorTimestampNs: Long,
    val awbMode: Int,
    val awbState: CameraAutoWhiteBalanceState,
    val colorGains: List<Number>,
    val colorTransform: ArrayList<Number>,
    val sensorNeutralColorPoint: List<Number>?
) {
    // Needs 4 finite, positive gains and 9 finite transform values
    fun isUsable(): Boolean {
        if (colorGains.size != 4 || colorTransform.size != 9) return false
        // Each Number is read as a Float, so a Double beyond Float range turns infinite and is
        // rejected, and NaN fails isFinite.
        if (colorGains.any { gain -> !gain.toFloat().isFinite() || gain.toFloat() <= 0f }) return false
        return colorTransform.all { value -> value.toFloat().isFinite() }
    }
}
