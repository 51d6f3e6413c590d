/*
 * Rotation of a captured camera frame and the rotation its result should have, in degrees.
 */
package unnamed

data class OrientationInfo(val rotation: Int, val resultRotation: Int)
