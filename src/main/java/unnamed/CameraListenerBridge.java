/*
 * Interface joining BaseMarker.Callback and CameraListener into one type, adding no members.
 */
package unnamed;

public interface CameraListenerBridge extends BaseMarker.Callback, CameraListener { }
