/*
 * Turns accelerometer events into shake signals. Readings closer than 100 ms to the last kept one
 * are dropped. Each kept reading's change from the previous reading is scaled by the elapsed time
 * and added to a batch. After five such values, the listener emits whether any of them reached 25,
 * along with the largest, and clears the batch. All state lives in the listener's fields, so one
 * instance should serve one sensor stream.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.sqrt

class MotionSensorListener : SensorEventListener {
    var sensorManager: SensorManager? = null
    /**
     * Starts at zero, so the first change is measured from the origin.
     */
    val lastValues = FloatArray(3)
    var lastTime: Long = 0
    val accelerations: MutableList<Double> = ArrayList()
    var feedback: FeedbackHolder? = null
    override fun onSensorChanged(event: SensorEvent?) {
        makeSensor(event)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    private fun makeSensor(event: SensorEvent?) {
        if (event == null) {
            return
        }
        val now = System.currentTimeMillis()
        val interval = now - lastTime
        if (interval < 100) {
            return
        }
        lastTime = now
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val dx = abs(x - lastValues[0])
        val dy = abs(y - lastValues[1])
        val dz = abs(z - lastValues[2])
        lastValues[0] = x
        lastValues[1] = y
        lastValues[2] = z
        val acceleration = sqrt((dx * dx + dy * dy + dz * dz).toDouble())
        // The result is the change per millisecond times 10000; a change of 0.5 over 200 ms gives
        // 0.5 / 200 * 10000 = 25, which counts as a shake.
        accelerations.add(acceleration / interval * 10000)
        if (accelerations.size == 5) {
            val maxAcceleration: Double = accelerations.max()
            var shakeFlag = false
            if (!accelerations.isNullOrEmpty()) {
                shakeFlag = accelerations.any { it >= 25.0 }
            }
            val holder = feedback
            if (holder != null) {
                // Nothing is emitted if feedback is null, but the batch is still cleared.
                holder.repository.isShaking.tryEmit(shakeFlag)
                holder.repository.shakeIntensity.tryEmit(maxAcceleration)
            }
            accelerations.clear()
        }
    }

    companion object

}
