/*
 * Turns ambient light readings into dark/bright callbacks on an EventSink. It throttles events by
 * wall-clock time and uses two separate thresholds, so a reading between them leaves the last
 * reported state unchanged. Callbacks go out only while enabled is true and a listener is set.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LightSensorListener implements SensorEventListener {
    public EventSink listener;
    public boolean enabled;
    public final SensorManager sensorManager;
    public final Sensor lightSensor;
    public long lastEventTime;

    public interface Callback2
    {
    }
    public LightSensorListener(Context context) {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a light sensor.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        enabled = true;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        if (enabled) {
            long eventTime = System.currentTimeMillis();
            // Events less than 150 ms after the last accepted one are dropped: events at 0, 100
            // and 160 ms keep 0 and 160. lastEventTime starts at 0, so the first event always
            // passes.
            if (eventTime - lastEventTime < 150L) {
                return;
            }
            // The timestamp advances even when no listener is set, so a listener attached right
            // afterwards can still miss the next 150 ms of events.
            lastEventTime = eventTime;
            if (listener != null) {
                float value = sensorEvent.values[0];
                // Reports dark at or below 45 lux and bright at or above 100 lux.
                if (value <= 45.0F) {
                    listener.onDarkChanged(true);
                } else if (value >= 100.0F) {
                    listener.onDarkChanged(false);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
