/*
 * Marks an interface that is one capability of the camera service (frame observation and so on).
 */
package unnamed

interface CameraFeature
