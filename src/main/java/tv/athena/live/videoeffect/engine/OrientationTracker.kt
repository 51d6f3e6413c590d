package tv.athena.live.videoeffect.engine

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE
import unnamed.EffectInitParam

/**
 * Follows the device rotation through the accelerometer. The engine registers [listener] with
 * [sensorManager] while it renders; the latest rotation is shared in [currentAngle].
 */
class OrientationTracker(initParam: EffectInitParam) {
    var registered: Boolean = false

    val sensorManager: SensorManager =
        initParam.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    val listener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val x = event.values[0]
            val y = event.values[1]
            // Only a clear tilt changes the angle; a device lying flat keeps the last one.
            if (abs(x) > 3f || abs(y) > 3f) {
                currentAngle = if (abs(x) > abs(y)) {
                    if (x > 0) CLOCKWISE_ANGLE.Deg0 else CLOCKWISE_ANGLE.Deg180
                } else {
                    if (y > 0) CLOCKWISE_ANGLE.Deg90 else CLOCKWISE_ANGLE.Deg270
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    companion object {
        @Volatile
        var currentAngle: CLOCKWISE_ANGLE = CLOCKWISE_ANGLE.Deg90
    }
}
