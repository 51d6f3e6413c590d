/*
 * The listener that LightSensorListener reports to; the first commit does not hold it. It is told
 * whether the light is dark (true) or bright again (false).
 */
package unnamed;

public interface EventSink {

    void onDarkChanged(boolean dark);
}
