/*
 * The supertype that ExtendedMarker2 extends, with the nested Callback that CameraListenerBridge
 * joins; the first commit does not hold it. Neither calls a member of it, so it has none.
 */
package unnamed;

public interface BaseMarker {

    interface Callback {
    }
}
